/*
 * Parses a favourites reply: each object in the "result" array becomes a FavItem with id, type,
 * time, section, user, title, business id and cover. parseFromJson collects the items in a local
 * list and attaches it to a new Fav only after the whole array has been read, so a null item list
 * means the reply had no readable "result" array. Any exception during parsing, including one from
 * a null argument, is caught and swallowed.
 */
package com.zenvenor.sethmouth.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 收藏列表
 */

public class Fav {

    /**
     * Null until a full "result" array has been parsed; an empty array gives an empty, non-null
     * list.
     */
    private ArrayList<FavItem> favItems;


    public ArrayList<FavItem> getFavItems() {
        return favItems;
    }

    public void setFavItems(ArrayList<FavItem> favItems) {
        this.favItems = favItems;
    }

    /**
     * Returns a new Fav, never null. Because the list is set only after the loop, one bad element,
     * such as a non-object entry or an "id" that cannot be read as a number, discards every item
     * read before it.
     */
    public Fav parseFromJson(JSONObject json){
        ArrayList<FavItem> arrayList=new ArrayList<FavItem>();
        Fav fav=new Fav();
        try {
            if (json.has("result")){
                JSONArray jsonArray = json.getJSONArray("result");
                for (int i=0;i<jsonArray.length();i++){
                    FavItem item=new FavItem();
                    JSONObject favo = jsonArray.getJSONObject(i);
                    if(favo.has("id")){
                        item.setId(favo.getInt("id"));
                    }
                    if (favo.has("type")){
                        item.setType(favo.getInt("type"));
                    }
                    if (favo.has("createTime")){
                        // Read as a long, so values beyond the int range keep their full value.
                        item.setCreateTime(favo.getLong("createTime"));
                    }
                    if (favo.has("section")){
                        item.setSection(favo.getInt("section"));
                    }
                    if (favo.has("userId")){
                        item.setUserId(favo.getInt("userId"));
                    }
                    if (favo.has("title")){
                        item.setTitle(favo.getString("title"));
                    }
                    if (favo.has("bizId")){
                        item.setBizId(favo.getInt("bizId"));
                    }
                    if (favo.has("cover")){
                        item.setCover(favo.getString("cover"));
                    }
                    arrayList.add(item);
                }
                fav.setFavItems(arrayList);
            }
        } catch (Exception e) {
        }


        return fav;

    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing Fav; parseFromJson creates
     * items through its receiver, not through the Fav it returns.
     */
    public class FavItem {
        /**
         * 主键
         */
        private int id;
        /**
         * 类型
         */
        private int type;
        /**
         * 收藏时间
         */
        private long createTime;
        /**
         * Read with getInt and left at 0 when absent, like the other numeric fields.
         */
        private int section;
        /**
         * 用户id
         */
        private int userId;
        /**
         * 标题
         */
        private String title;
        /**
         * 业务数据主键
         */
        private int bizId;
        /**
         * 封面
         */
        private String cover;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getBizId() {
            return bizId;
        }

        public void setBizId(int bizId) {
            this.bizId = bizId;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }

}
