/*
 * Base of every map overlay: a type code, caller data, the engine's native object and a string id.
 * Each instance gets a random UUID id at creation. MapFragment2 keys its overlay map by that id,
 * so overlays given the same id through setId replace each other there.
 */
package com.fw.map;

import java.util.UUID;

public abstract class Overlay2 {
    /**
     * Marker
     */
    public static	int	TYPE_MARKER	=	1;
    /**
     * InfoWindow
     */
    public static	int	TYPE_INFO_WINDOW	=	2;
    /**
     * Circle
     */
    public static	int	TYPE_CIRCLE	=	3;
    /**
     * Ground
     */
    public static	int	TYPE_GROUND	=	4;
    /**
     * Polygon
     */
    public static	int	TYPE_POLYGON	=	11;

    private	int	overlayType;
    private	Object	userData;
    /**
     * Set within the package. MapFragment2 sets it to null on every stored overlay when it
     * switches engines.
     */
    private	Object	internalObject;
    private	String	overlayId	=	UUID.randomUUID().toString();

    /**
     * The constructor is package-private, so only classes in this package can extend Overlay2.
     */
    Overlay2()	{}

    public	Object	getUserData()	{
        return	userData;
    }

    protected	Object	getInternalObject()	{
        return	internalObject;
    }

    public	String	getId()	{
        return	overlayId;
    }

    public	int	getOverlayType()	{
        return	overlayType;
    }

    public void setUserData(Object userData)	{
        this.userData	=	userData;
    }

    protected	void	setInternalObject(Object	internalObject)	{
        this.internalObject	=	internalObject;
    }

    public void setId(String	overlayId)	{
        this.overlayId	=	overlayId;
    }

    public void setOverlayType(int	overlayType)	{
        this.overlayType	=	overlayType;
    }
}
