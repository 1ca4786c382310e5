/*
 * Holds what one map marker needs: position, title, snippet, icon id, direction, battery value,
 * visibility and an info type. It also holds a marker click listener and click listeners for three
 * info-window buttons (navi, info, history). It keeps values and performs no drawing itself.
 * MapFragment2 stores markers by their Overlay2 id, adds them to the active engine and replays
 * them after an engine switch.
 */
package com.fw.map;

import android.view.View.OnClickListener;

public class MapMarker extends Overlay2 {

    public static  interface  OnMarkerClickListener {
        public  void  onMarkerClick(MapMarker marker);
    }

    /**
     * These are plain Android view click listeners, set through setBtnNaviOCL, setBtnInfoOCL and
     * setBtnHistoryOCL respectively.
     */
    private  OnClickListener  naviClickListener;
    private  OnClickListener  infoClickListener;
    private  OnClickListener  historyClickListener;
    /**
     * Starts at -1 until setDirection is called.
     */
    private  float direction	=	-1.0f;
    private  String  title;
    private  String  snippet;
    private  int battery;
    private  int iconId;
    private  int infoType;
    private  GeoPoint  position;
    /**
     * A boolean field, so it is false until setVisible(true) is called.
     */
    private  boolean  visible;
    /**
     * Public and also settable through setOnMarkerClickListener. Both reach the same field, and
     * null means no listener.
     */
    public  OnMarkerClickListener  markerClickListener;

    public  MapMarker()  {
        // Fixes the type, as PolygonOverlay does, so a new marker is recognised as one; callers
        // may set another marker type.
        setOverlayType(Overlay2.TYPE_MARKER);
    }

    public   float getDirection()	{
        return	direction;
    }

    public  int  getBattery()	{
        return	battery;
    }

    public  OnClickListener  getHistoryClickListener()  {
        return  historyClickListener;
    }

    public  OnClickListener  getInfoClickListener()  {
        return  infoClickListener;
    }

    public  OnClickListener  getNaviClickListener()  {
        return  naviClickListener;
    }

    public  int  getIconId()  {
        return  iconId;
    }

    /**
     * Protected, like setInfoType, so only this package and subclasses read or choose the info
     * type.
     */
    protected  int  getInfoType()  {
        return  infoType;
    }

    public  String  getSnippet()  {
        return  snippet;
    }

    public  GeoPoint  getPosition()  {
        return  position;
    }

    public  String  getTitle()  {
        return  title;
    }

    public  boolean  isVisible()  {
        return  visible;
    }

    public  void  setBtnHistoryOCL(OnClickListener  listener)  {
        this.historyClickListener  =  listener;
    }

    public  void  setBtnInfoOCL(OnClickListener  listener)  {
        this.infoClickListener  =  listener;
    }

    public  void  setBtnNaviOCL(OnClickListener  listener)  {
        this.naviClickListener  =  listener;
    }

    public  void  setOnMarkerClickListener(OnMarkerClickListener  l)  {
        this.markerClickListener  =  l;
    }

    public  void  setDirection(float  direction)  {
        this.direction  =  direction;
    }

    public  void setBattery(int battery){
        this.battery = battery;
    }

    public  void  setIconId(int  iconId)  {
        this.iconId  =  iconId;
    }

    protected  void  setInfoType(int  infoType)  {
        this.infoType  =  infoType;
    }

    public  void  setSnippet(String  snippet)  {
        this.snippet  =  snippet;
    }

    public  void  setPosition(GeoPoint  position)  {
        this.position  =  position;
    }

    public  void  setTitle(String  title)  {
        this.title  =  title;
    }

    public  void  setVisible(boolean  visible)  {
        this.visible  =  visible;
    }
}
