/*
 * Carries a camera state: center point, zoom, and north-east and south-west corners. A null center
 * or a zoom of 0 or less (zoom starts at -1) counts as unset, and MapFragment2.setMapStatus fills
 * such values from its cached status.
 */
package com.fw.map;

public class MapStatus2 {
    private GeoPoint	center	=	null;
    private float	zoom	=	-1 ;
    private GeoPoint	northEast;
    private GeoPoint	southWest;

    public	GeoPoint	getCenter()	{
        return	center;
    }

    public	GeoPoint	getNorthEast()	{
        return	northEast;
    }

    public	GeoPoint	getSouthWest()	{
        return	southWest;
    }

    public	float	getZoom()	{
        return	zoom;
    }

    public	void	setCenter(GeoPoint	center)	{
        this.center	=	center;
    }

    /**
     * The corner setters are protected, so only this package and subclasses set them. MapFragment2
     * nulls both when the zoom changes.
     */
    protected	void	setNorthEast(GeoPoint	northEast)	{
        this.northEast	=	northEast;
    }

    protected	void	setSouthWest(GeoPoint	southWest)	{
        this.southWest	=	southWest;
    }

    public	void	setZoom(float	zoom)	{
        this.zoom	=	zoom;
    }

    @Override
    public	String	toString()	{
        return	"Zoom="+zoom+",Center=("+(center	!=	null ?	center.toString():"null")+"),NorthEast=("+(northEast	!=	null ?	northEast.toString():"null")+"),SouthWest=("+(southWest	!=	null ?	southWest.toString():"null")+")";
    }
}
