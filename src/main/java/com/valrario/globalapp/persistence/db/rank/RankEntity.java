package com.valrario.globalapp.persistence.db.rank;

/**
 * One cached page of a ranking: the page's reply as JSON and the number of rows it holds. Each
 * ranking keeps its pages in its own table (see RankCacheDao).
 */
public class RankEntity {

    private String data;
    private int size;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
