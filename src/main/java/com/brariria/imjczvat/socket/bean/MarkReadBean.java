/*
 * Pairs a type string with a data object holding a group id and a last_time string; since data
 * starts as an empty DataBean, callers can set both through getData().
 */
package com.brariria.imjczvat.socket.bean;

public class MarkReadBean {

    private String type;
    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * DataBean is a non-static inner class, so creating one outside MarkReadBean takes an
     * enclosing instance, as in outer.new DataBean().
     */
    public class DataBean {

        private int group_id;
        private String last_time;

        public int getGroup_id() {
            return group_id;
        }

        public String getLast_time() {
            return last_time;
        }

        public void setGroup_id(int group_id) {
            this.group_id = group_id;
        }

        public void setLast_time(String last_time) {
            this.last_time = last_time;
        }
    }
}
