package com.norsaro.model;

/**
 * 地图城市
 *
 * Entity of table MAP_CITY. The session keeps a DAO for it, but nothing stores or reads rows yet,
 * so it holds only its key.
 */
public class MapCity {

    /** 主键ID */
    private Long id;

    public MapCity() {
    }

    /**
     * Takes the only column, the key. id may be null before the row is inserted.
     */
    public MapCity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
