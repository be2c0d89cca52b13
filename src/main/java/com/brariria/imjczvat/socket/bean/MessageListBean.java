/*
 * Describes the current user plus a list of groups, each with its latest message. mine holds the
 * user's id, username, avatar, sign and status. group holds GroupBeans, each carrying counts and a
 * pre-created last_msg. toString output nests: the List's own toString calls GroupBean.toString,
 * which calls LastMsgBean.toString.
 */
package com.brariria.imjczvat.socket.bean;

import java.util.List;

public class MessageListBean {

    private MineBean mine;

    private List<GroupBean> group;

    @Override
    public String toString() {
        // String concatenation prints a null mine or group as "null"; MineBean has no toString of
        // its own, so a set mine prints as Object's default class name and hash.
        return "MessageListBean{" +
                "mine=" + mine +
                ", group=" + group +
                '}';
    }

    public List<GroupBean> getGroup() {
        return group;
    }

    public MineBean getMine() {
        return mine;
    }

    public void setGroup(List<GroupBean> group) {
        this.group = group;
    }

    public void setMine(MineBean mine) {
        this.mine = mine;
    }

    /**
     * 自己信息相关
     */
    public static class MineBean {
        private int id;
        private String username;
        private String avatar;
        private String sign;
        private String status;

        public String getAvatar() {
            return avatar;
        }

        public int getId() {
            return id;
        }

        public String getSign() {
            return sign;
        }

        public String getStatus() {
            return status;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * 群组信息相关
     */
    public static class GroupBean {
        private int id;
        private String groupname;
        private String avatar;
        /**
         * user_count and msg_count are Strings here, unlike the int fields of the same names in
         * AddGroupBean.
         */
        private String user_count;
        private String msg_count;
        /**
         * last_msg starts as an empty LastMsgBean, so getLast_msg() on a new GroupBean returns an
         * object with id 0, null content and timeline 0 rather than null, until setLast_msg
         * replaces it.
         */
        private LastMsgBean last_msg = new LastMsgBean();

        public String getAvatar() {
            return avatar;
        }

        public String getGroupname() {
            return groupname;
        }

        public int getId() {
            return id;
        }

        public LastMsgBean getLast_msg() {
            return last_msg;
        }

        public String getMsg_count() {
            return msg_count;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLast_msg(LastMsgBean last_msg) {
            this.last_msg = last_msg;
        }

        public void setMsg_count(String msg_count) {
            this.msg_count = msg_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        @Override
        public String toString() {
            // Every value, numbers and nulls included, is wrapped in single quotes, e.g.
            // GroupBean{id='7', groupname='dev', avatar='null', user_count='3', msg_count='null',
            // last_msg=LastMsgBean{id='0', content='null', timeline='0'}}.
            return "GroupBean{" +
                    "id='" + id + '\'' +
                    ", groupname='" + groupname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", user_count='" + user_count + '\'' +
                    ", msg_count='" + msg_count + '\'' +
                    ", last_msg=" + last_msg +
                    '}';
        }

        /**
         * 群组最新信息相关
         */
        public static class LastMsgBean {
            private int id;
            private String content;
            private long timeline;

            public String getContent() {
                return content;
            }

            public int getId() {
                return id;
            }

            public long getTimeline() {
                return timeline;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTimeline(long timeline) {
                this.timeline = timeline;
            }

            @Override
            public String toString() {
                return "LastMsgBean{" +
                        "id='" + id + '\'' +
                        ", content='" + content + '\'' +
                        ", timeline='" + timeline + '\'' +
                        '}';
            }
        }
    }


}
