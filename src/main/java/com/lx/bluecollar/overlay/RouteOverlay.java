/*
 * Draws a route on a Baidu map as a set of overlays and hands the same route off to an external
 * map app. A subclass supplies the overlay options; drawOverlays first clears what was drawn
 * before, then adds each option to the map and keeps the returned overlay so that removeOverlays
 * and zoomToBounds can act on it later. setRouteLine, and setTerminalInfo for the destination
 * marker, must be called before the marker, Baidu or Amap methods read those fields. openMapApp
 * picks Baidu or Amap from a saved preference and then chooses the travel mode from the concrete
 * subclass type.
 */
package com.lx.bluecollar.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.channey.utils.SpUtil;
import com.lx.bluecollar.R;
import com.lx.bluecollar.activity.BaseActivity;
import com.lx.bluecollar.util.MapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for route overlays; it receives marker and polyline click callbacks from the map it draws
 * on.
 */
public abstract class RouteOverlay implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    public Context context;
    BaiduMap baiduMap = null;

    /**
     * Options from the last draw; each one added to the map yields one entry in overlays, so both
     * lists grow and are cleared together.
     */
    private List<OverlayOptions> overlayOptions = null;
    List<Overlay> overlays = null;

    public RouteLine routeLine = null;

    /**
     * Both lists start empty here, so drawOverlays and removeOverlays can run without further
     * setup.
     */
    public RouteOverlay(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.baiduMap = baiduMap;

        if (overlayOptions == null) {
            overlayOptions = new ArrayList<>();
        }

        if (overlays == null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    /**
     * Subclasses build the map objects for routeLine here; a null return leaves the map empty
     * after drawOverlays.
     */
    public abstract List<OverlayOptions> createOverlayOptions();

    public final void drawOverlays() {
        if (null == baiduMap) {
            return;
        }

        // Clearing first keeps repeated draws from stacking copies of the route on the map.
        this.removeOverlays();

        List<OverlayOptions> list = this.createOverlayOptions();
        if (null != list) {
            overlayOptions.addAll(this.createOverlayOptions());
        }

        for (OverlayOptions option : overlayOptions) {
            overlays.add(baiduMap.addOverlay(option));

        }
    }

    /**
     * Takes every overlay drawn so far off the map, then empties both lists so the next draw
     * starts fresh.
     */
    public final void removeOverlays() {
        if (null == baiduMap) {
            return;
        }

        for (Overlay overlay : overlays) {
            overlay.remove();
        }

        overlayOptions.clear();
        overlays.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // No marker click is handled here; subclasses override this to react to one.
        return false;
    }

    public void zoomToBounds() {
        if (null == baiduMap) {
            return;
        }

        if (overlays.size() <= 0) {
            return;
        }

        // The bounds cover only Marker positions; polylines and other overlay types add no points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {

            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }

        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Route whose starting and terminal nodes feed the terminal marker and every external-app
     * launch.
     */
    public void setRouteLine(RouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public String terminalTitle;
    public String terminalAddress;

    /**
     * Must be called with a non-null address before createTerminalIcon, which calls length() on it
     * directly.
     */
    public void setTerminalInfo(String title, String address) {
        this.terminalTitle = title;
        this.terminalAddress = address;
    }

    public BitmapDescriptor createTerminalIcon() {
        // Inflates the destination bubble layout and renders it to a bitmap, so the marker shows
        // the title and address as text.
        View view = LayoutInflater.from(context).inflate(R.layout.view_terminal_node, null);

        TextView tvTitle = view.findViewById(R.id.navi_guide_title_tv);
        TextView tvAddress = view.findViewById(R.id.navi_guide_address_tv);

        tvTitle.setText(terminalTitle);

        String tmpAddress = terminalAddress;
        // Addresses of 14 or more characters are cut to their first 12 plus "...": a 20-character
        // address shows as 15 characters, while a 13-character one is shown whole.
        if (terminalAddress.length() >= 14) {
            tmpAddress = terminalAddress.substring(0, 12) + "...";
        }
        tvAddress.setText(tmpAddress);

        return BitmapDescriptorFactory.fromView(view);
    }

    public MarkerOptions createTerminalMarker() {
        BitmapDescriptor bitmapDescriptor = createTerminalIcon();
        // Places the marker on the route's terminal node, so routeLine must already be set.
        MarkerOptions markerOptions = new MarkerOptions().position(routeLine.getTerminal().getLocation());
        if (null == bitmapDescriptor) {
            // If the rendered view yields no descriptor, a bundled end-point image is used
            // instead.
            bitmapDescriptor = BitmapDescriptorFactory.fromAssetWithDpi("Icon_end.png");
        }

        // zIndex 10 keeps this marker drawn above overlays with a lower z-index.
        markerOptions.icon(bitmapDescriptor).zIndex(10);
        Bundle bundle = new Bundle();
        // The marker's extra info carries the value 0x10001 under the key "id".
        bundle.putInt("id", 0x10001);
        markerOptions.extraInfo(bundle);
        return markerOptions;
    }

    public void openMapApp() {
        // The choice is kept in shared preferences under "default_map".
        String defaultMap = SpUtil.INSTANCE.getString(context, "default_map", 0);
        switch (defaultMap) {
            case "baidu":
                openBaiduRoute();
                break;
            case "gaode":
                if (MapHelper.Companion.isAmapInstalled(context)) {
                    openAmapRoute();
                } else {
                    Toast.makeText(context, "未安装高德地图", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any other value, including none saved yet, is stored as "baidu" before opening
            // Baidu, so later calls take the baidu case.
            default:
                SpUtil.INSTANCE.saveString(context, "default_map", "baidu", 0);
                openBaiduRoute();
                break;
        }
    }

    private void openBaiduRoute() {
        // The subclass type decides the travel mode; a subclass not listed here gets a transit
        // route.
        if (this instanceof TransitOverlay) {
            openBaiduTransitRoute();
        } else if (this instanceof DrivingOverlay) {
            openBaiduDrivingRoute();
        } else if (this instanceof WalkingOverlay) {
            openBaiduWalkingRoute();
        } else if (this instanceof BikingOverlay) {
            openBaiduBikeRoute();
        } else {
            openBaiduTransitRoute();
        }
    }

    // Travel type passed to Amap as the "t" parameter of the route URI
    private void openAmapRoute() {
        // Mapping: transit and any unlisted subclass give 1, driving 0, walking 2, biking 3.
        String travelType = "1";
        if (this instanceof TransitOverlay) {
            travelType = "1";
        } else if (this instanceof DrivingOverlay) {
            travelType = "0";
        } else if (this instanceof WalkingOverlay) {
            travelType = "2";
        } else if (this instanceof BikingOverlay) {
            travelType = "3";
        } else {
            travelType = "1";
        }
        startAmapRoute(travelType);
    }

    private void startAmapRoute(String travelType) {
        // Only the destination is sent to Amap. It is passed through bd09ToGcj02 before
        // being put into the URI.
        RouteNode terminal = routeLine.getTerminal();
        LatLng endPoint = MapHelper.Companion.bd09ToGcj02(terminal.getLocation().latitude, terminal.getLocation().longitude);

        StringBuffer uriBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("amap");
        // The URI carries the converted destination as dlat and dlon, dev=0 and the travel type as
        // t.
        uriBuffer.append("&dlat=").append(endPoint.latitude).append("&dlon=").append(endPoint.longitude).append("&dev=").append(0).append("&t=" + travelType);


        Uri uri = Uri.parse(uriBuffer.toString());

        Log.d("RouteOverlay", "高德地图 uri : " + uri.toString());

        //定义Intent
        Intent intent = new Intent("android.intent.action.VIEW", uri);

        // Setting the package means only the Amap app can receive this VIEW intent.
        intent.setPackage("com.autonavi.minimap");

        context.startActivity(intent);
    }

    private void openBaiduTransitRoute() {
        RouteNode starting = routeLine.getStarting();
        RouteNode terminal = routeLine.getTerminal();
        // Transit plans use the bus_recommend_way strategy.
        RouteParaOption para = new RouteParaOption()
                .startPoint(starting.getLocation())
                .endPoint(terminal.getLocation())
                .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        // Any exception from the launch is printed and swallowed, so the caller sees no failure,
        // and finish runs whether or not the launch worked.
        try {
            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaiduMapRoutePlan.finish(context);
        }
    }

    private void openBaiduWalkingRoute() {
        RouteNode starting = routeLine.getStarting();
        RouteNode terminal = routeLine.getTerminal();
        RouteParaOption para = new RouteParaOption()
                .startPoint(starting.getLocation())
                .endPoint(terminal.getLocation());
        try {
            // Same launch pattern as the transit route, without a bus strategy.
            BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaiduMapRoutePlan.finish(context);
        }
    }

    private void openBaiduDrivingRoute() {
        RouteNode starting = routeLine.getStarting();
        RouteNode terminal = routeLine.getTerminal();
        RouteParaOption para = new RouteParaOption()
                .startPoint(starting.getLocation())
                .endPoint(terminal.getLocation());
        // A bus strategy is also set on the driving request.
        para.busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
        try {
            BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaiduMapRoutePlan.finish(context);
        }
    }

    private void openBaiduBikeRoute() {
        RouteNode starting = routeLine.getStarting();
        RouteNode terminal = routeLine.getTerminal();

        double snLa = starting.getLocation().latitude;
        double snLng = starting.getLocation().longitude;
        double enLa = terminal.getLocation().latitude;
        double enLng = terminal.getLocation().longitude;

        // Bike navigation runs only when the Baidu Map app is installed; otherwise a transit route
        // plan between the same two nodes is opened instead.
        boolean isInstall = MapHelper.Companion.isBaiduMapInstalled(context);
        if (isInstall) {
            NaviParaOption para = new NaviParaOption()
                    .startPoint(starting.getLocation())
                    .endPoint(terminal.getLocation());
            try {
                // Exceptions are printed and dropped, and BaiduMapNavigation.finish runs after
                // every attempt.
                BaiduMapNavigation.openBaiduMapBikeNavi(para, context);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BaiduMapNavigation.finish(context);
            }
        } else {
            // The cast expects context to be a BaseActivity.
            BDLocation myLocation = ((BaseActivity) context).locationHolder.bdLocation;

            openBaiduTransitRoute();
        }
    }

}
