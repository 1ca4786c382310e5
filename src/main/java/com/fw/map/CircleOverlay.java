/*
 * Holds the data for a circle overlay: an outline of GeoPoints, an icon id and a duration, plus
 * one change listener and one radius listener. Only setDuration, notifyChanged and notifyRemoved
 * report to the change listener. Setting the outline or the icon reports nothing, so callers must
 * call notifyChanged themselves after those setters.
 */
package com.fw.map;

import java.util.List;

public class CircleOverlay extends Overlay2 {
    private OnOverlayChangeListener changeListener;
    private float direction = -1;
    private int	iconId;
    protected  OnRadiusChangeListener	radiusChangeListener;
    private	List<GeoPoint> outline;
    private	int	duration;

    public	float	getDirection()	{
        return	direction;
    }

    public	int	getIconId()	{
        return	iconId;
    }

    public	List<GeoPoint>  getOutline()	{
        return	outline;
    }

    public	int	getDuration()
    {
        return	duration;
    }

    public	void	setIconId(int	iconId)	{
        this.iconId	=	iconId;
    }

    /**
     * Only one change listener is kept: a later call replaces the earlier one, and passing null
     * turns notifications off.
     */
    protected	void	setChangeListener(OnOverlayChangeListener	listener)	{
        this.changeListener	=	listener;
    }

    public	void	setOnRadiusChangeListener(OnRadiusChangeListener	listener)	{
        this.radiusChangeListener	=	listener;
    }

    public	void	setOutline(List<GeoPoint> outline)	{
        this.outline	=	outline;
    }

    public	void	setDuration(int	duration)	{
        // The value is stored before the listener runs, so the listener reads the new duration
        // through getDuration.
        this.duration	=	duration;
        if	(changeListener	!=	null)	{
            this.changeListener.onOverlayChanged(this);
        }
    }

    public	void	notifyRemoved()	{
        if	(this.changeListener	!=	null)	{
            this.changeListener.onOverlayRemoved(this);
        }
    }

    public	void	notifyChanged()	{
        if	(this.changeListener	!=	null)	{
            this.changeListener.onOverlayChanged(this);
        }
    }

    protected	static	interface	OnOverlayChangeListener	{
        void	onOverlayChanged(CircleOverlay	overlay);

        void	onOverlayRemoved(CircleOverlay	overlay);
    }

    public	interface	OnRadiusChangeListener	{
        void	onRadiusChanged(CircleOverlay	overlay,	double	radius);
    }
}
