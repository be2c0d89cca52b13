/*
 * Describes a message with a type and a data object that holds two parties. mine is the sender,
 * with avatar, content, id, username and a mine flag; to is the target, with an id, a type and
 * group and owner details. data is created along with the bean, but mine and to start null, so a
 * caller fills them through setMine and setTo before reading them. ToBean can only be built with
 * its id and type.
 */
package com.brariria.imjczvat.socket.bean;

public class MessageBean {
    private String type;
    /**
     * getData() is never null on a new MessageBean, so callers can chain getData().setMine(...)
     * without first creating a DataBean.
     */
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

    public static class DataBean {
        /**
         * Both parties stay null until set, so getMine() and getTo() return null on a fresh
         * DataBean.
         */
        private MineBean mine;
        private ToBean to;

        public MineBean getMine() {
            return mine;
        }

        public ToBean getTo() {
            return to;
        }

        public void setMine(MineBean mine) {
            this.mine = mine;
        }

        public void setTo(ToBean to) {
            this.to = to;
        }

        public static class MineBean {
            private String avatar;
            private String content;
            /**
             * The sender id is a String here, while ToBean.id is an int.
             */
            private String id;
            private String username;
            /**
             * Defaults to true, so a MineBean built with new reports isMine() true unless
             * setMine(false) is called.
             */
            private boolean mine = true;

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }

            public String getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public boolean isMine() {
                return mine;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMine(boolean mine) {
                this.mine = mine;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }

        public static class ToBean {

            private String type;
            /**
             * The target id is the only int identifier in ToBean; owner_id, cid and create_time
             * are Strings.
             */
            private int id;
            private String avatar;
            private String groupname;
            private String name;
            private String owner_name;
            private String parent_company;
            private String owner_id;
            private String owner_avatar;
            private String create_time;
            private String cid;
            private String owner_sign;

            /**
             * The only constructor, so each ToBean built with new gets its id and type up front
             * while every other field starts null: new ToBean(12, "group") gives getId() 12,
             * getType() "group" and getGroupname() null.
             */
            public ToBean(int id, String type) {
                this.id = id;
                this.type = type;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getCid() {
                return cid;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getGroupname() {
                return groupname;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getOwner_avatar() {
                return owner_avatar;
            }

            public String getOwner_id() {
                return owner_id;
            }

            public String getOwner_name() {
                return owner_name;
            }

            public String getOwner_sign() {
                return owner_sign;
            }

            public String getParent_company() {
                return parent_company;
            }

            public String getType() {
                return type;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setGroupname(String groupname) {
                this.groupname = groupname;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOwner_avatar(String owner_avatar) {
                this.owner_avatar = owner_avatar;
            }

            public void setOwner_id(String owner_id) {
                this.owner_id = owner_id;
            }

            public void setOwner_name(String owner_name) {
                this.owner_name = owner_name;
            }

            public void setOwner_sign(String owner_sign) {
                this.owner_sign = owner_sign;
            }

            public void setParent_company(String parent_company) {
                this.parent_company = parent_company;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
