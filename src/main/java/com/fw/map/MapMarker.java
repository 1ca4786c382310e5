package com.fw.map;

import android.view.View.OnClickListener;

public class MapMarker extends Overlay2 {

    public static  interface  OnMarkerClickListener {
        public  void  onMarkerClick(MapMarker marker);
    }

    private  OnClickListener  naviClickListener;
    private  OnClickListener  infoClickListener;
    private  OnClickListener  historyClickListener;
    /**
     * Starts at -1 until setAlpha is called.
     */
    private  float alpha	=	-1.0f;
    private  String  title;
    private  String  snippet;
    private  int priority;
    private  int iconId;
    private  int infoType;
    private  GeoPoint  position;
    private  boolean  visible;
    /**
     * Public, so backends can call it directly when the marker is tapped.
     */
    public  OnMarkerClickListener  markerClickListener;

    public  MapMarker()  {
        // Fixes the type, as PolygonOverlay does, so a new marker is recognised as one; callers
        // may set another marker type.
        setOverlayType(Overlay2.TYPE_MARKER);
    }

    public   float getAlpha()	{
        return	alpha;
    }

    public  int  getPriority()	{
        return	priority;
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
     * Package-level only; it is set and read within this package.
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

    public  void  setAlpha(float  alpha)  {
        this.alpha  =  alpha;
    }

    public  void setPriority(int priority){
        this.priority = priority;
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
