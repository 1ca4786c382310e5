/*
 * Describes a polygon overlay: its vertex list, stroke colour and width, and whether it is filled.
 * The constructor tags it with TYPE_POLYGON.
 */
package com.fw.map;

import java.util.List;

public class PolygonOverlay extends Overlay2 {
    private	boolean	filled;
    private	List<GeoPoint>	points;
    private	int	strokeColor;
    private	int	strokeWidth;

    public	PolygonOverlay()	{
        setOverlayType(Overlay2.TYPE_POLYGON);
    }

    public	int	getStrokeColor()	{
        return	strokeColor;
    }

    public	List<GeoPoint>	getPoints()	{
        return	points;
    }

    public	int	getStrokeWidth()	{
        return	strokeWidth;
    }

    public	boolean	isFilled()	{
        return	filled;
    }

    public	void	setStrokeColor(int	strokeColor)	{
        this.strokeColor	=	strokeColor;
    }

    public	void	setFilled(boolean	filled)	{
        this.filled	=	filled;
    }

    /**
     * The caller's list is stored as given, so later changes to it show through getPoints.
     */
    public	void	setPoints(List<GeoPoint>	points)	{
        this.points	=	points;
    }

    public	void	setStrokeWidth(int	strokeWidth)	{
        this.strokeWidth	=	strokeWidth;
    }
}
