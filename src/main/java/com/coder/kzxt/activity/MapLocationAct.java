/*
 * Lets the user pick a place on a map and returns its address and coordinates to the calling
 * activity. The map view and map object are shared statics from UILApplication, so the view is
 * moved into this layout and the map is configured in place. A one-shot location fix places a
 * single draggable marker and moves the camera there. The marker then follows the camera centre,
 * and each time panning stops the centre is reverse-geocoded into an address plus nearby POIs
 * shown in the list. Tapping a row sends that place back through setResult and closes the screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.MapLocationAdapter;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * 功能：地图定位
 *
 */
public class MapLocationAct extends Activity implements
        AMap.OnCameraChangeListener, AMapLocationListener {

    private PublicUtils pu;

    /**
     * Taken from UILApplication rather than inflated, so the same view instance can be reused by
     * later launches of this screen.
     */
    private MapView mapView;

    /**
     * Assigned once in init from UILApplication; onDestroy clears it because it outlives the
     * activity.
     */
    private AMap aMap;

    private LinearLayout map_ly;

    private ImageView leftImage;

    private TextView title;

    private ListView list;

    // 标记
    private Marker marker2;

    // 是否已经添加标记
    private boolean fri;

    /**
     * Centre of the camera when panning last stopped, used as the reverse-geocode query point.
     */
    private LatLonPoint latLonPoint;

    private MapLocationAdapter mapLocationAdapter;

    /**
     * Formatted address from the latest successful reverse geocode, returned when row 0 is tapped.
     */
    private String formatAddress;

    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<PoiItem> pois;

    // 用于回传数据的键
    public static String POSITION = "position";

    public static String LATITUDE = "latitude";

    public static String LONGITUDE = "longitude";

    /**
     * Result code that the caller receives together with the position, latitude and longitude
     * extras.
     */
    public static int RESULTCODE_SIGNMANAGE = 1001;

    /**
     * Set by activate and cleared by deactivate; while it is null, onLocationChanged ignores
     * incoming fixes.
     */
    private LocationSource.OnLocationChangedListener mListener;

    private AMapLocationClient mlocationClient;

    private AMapLocationClientOption mLocationOption;

    /**
     * geoLat and geoLng hold the device fix and are returned for row 0.
     */
    private Double geoLat;

    private Double geoLng;

    private LatLng locationLatLng;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_location);
        // The shared view may still be attached to a layout from an earlier instance, and a view
        // can have only one parent.
        mapView = UILApplication.mapView;
        mapView.onCreate(savedInstanceState);
        map_ly = (LinearLayout) findViewById(R.id.map_ly);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(lp);
        // If an old parent exists it is emptied first, so addView does not fail on an
        // already-attached child.
        ViewGroup viewGroup = (ViewGroup) mapView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            map_ly.addView(mapView);
        } else {
            map_ly.addView(mapView);
        }

        pu = new PublicUtils(MapLocationAct.this);
        list = (ListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // init needs list to be looked up first, because it sets the adapter and click listener on
        // it.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        // Enabling my-location lets the map call activate on locationSource, which starts the
        // one-shot fix.
        if (aMap == null) {
            aMap = UILApplication.aMap;
            aMap.setOnCameraChangeListener(this);

            aMap.setLocationSource(locationSource);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.getUiSettings().setZoomControlsEnabled(true);
            aMap.setMyLocationEnabled(true);
        }
        title.setText(getResources().getString(R.string.map));
        pois = new ArrayList<PoiItem>();
        mapLocationAdapter = new MapLocationAdapter(MapLocationAct.this, pois);
        list.setAdapter(mapLocationAdapter);

        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent data = new Intent();
                // Row 0 is the device fix with formatAddress; other rows are offset by one into
                // pois, so tapping row 3 reads pois.get(2).
                if (position == 0) {
                    data.putExtra(POSITION, formatAddress);
                    data.putExtra(LONGITUDE, "" + String.valueOf(geoLng));
                    data.putExtra(LATITUDE, "" + String.valueOf(geoLat));
                } else {
                    PoiItem item = pois.get(position - 1);
                    data.putExtra(POSITION, item.getSnippet());
                    data.putExtra(LONGITUDE, ""
                            + item.getLatLonPoint().getLongitude());
                    data.putExtra(LATITUDE, "" + item.getLatLonPoint().getLatitude());
                }
                // The extras are string coordinates, so the caller parses them itself.
                setResult(RESULTCODE_SIGNMANAGE, data);
                finish();
            }
        });
    }

    /**
     * Bridges the map's my-location layer to an AMapLocationClient that is built on activate and
     * torn down on deactivate.
     */
    LocationSource locationSource = new LocationSource() {

        @Override
        public void deactivate() {
            // Nulling the client means the next activate builds a fresh one. This runs both on
            // pause and after the first fix.
            mListener = null;
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
            }
            mlocationClient = null;
        }

        @Override
        public void activate(LocationSource.OnLocationChangedListener listener) {
            mListener = listener;
            // A repeated activate while a client exists only swaps the listener and keeps the
            // running client.
            if (mlocationClient == null) {
                mlocationClient = new AMapLocationClient(MapLocationAct.this);
                mLocationOption = new AMapLocationClientOption();
                mlocationClient.setLocationListener(MapLocationAct.this);
                // High-accuracy mode is set before the option is applied and location starts.
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mlocationClient.setLocationOption(mLocationOption);
                mlocationClient.startLocation();
            }
        }
    };

    /**
     * 添加标记
     *
     * @param latlng
     */
    private void addMarker(LatLng latlng) {
        // Only the first call adds a marker; later fixes leave the existing marker where it is.
        if (fri) {
            return;
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.icon(BitmapDescriptorFactory.defaultMarker());
        // 设置Marker可拖动
        markerOption.draggable(true);

        // A non-null marker2 is what enables both camera callbacks.
        marker2 = aMap.addMarker(markerOption);
        fri = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the location client so no updates arrive while the screen is hidden.
        locationSource.deactivate();
        StatService.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's marker from the shared map, so the next instance starts without
        // it.
        aMap.clear();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Keeps the marker pinned to the camera centre while the user drags the map.
        if (cameraPosition != null && marker2 != null) {
            LatLng latLng = cameraPosition.target;
            marker2.setPosition(latLng);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // No lookup happens until the first fix has created the marker.
        if (marker2 != null) {
            LatLng latLng = cameraPosition.target;

            latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
            GeocodeSearch geocoderSearch = new GeocodeSearch(MapLocationAct.this);
            // Queries within a 200-metre radius of the centre, using the AMap coordinate type.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                    "autonavi");
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {


                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult,
                                                int rCode) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {//解析成功
                        if (regeocodeResult != null
                                && regeocodeResult.getRegeocodeAddress() != null
                                && regeocodeResult.getRegeocodeAddress()
                                .getFormatAddress() != null) {
                            formatAddress = regeocodeResult.getRegeocodeAddress()
                                    .getFormatAddress();
                            // Replaces the POIs in place so the adapter, which holds this same
                            // list, sees the new rows after notifyDataSetChanged.
                            pois.clear();
                            pois.addAll(regeocodeResult.getRegeocodeAddress().getPois());
                            mapLocationAdapter.setCurrentPosition(formatAddress);
                            mapLocationAdapter.notifyDataSetChanged();
                            // The list is made visible only when the adapter reports more than one
                            // row; otherwise a failure toast appears and visibility is left
                            // unchanged.
                            if (mapLocationAdapter.getCount() > 1) {
                                list.setVisibility(View.VISIBLE);
                            } else {
                                PublicUtils.makeToast(MapLocationAct.this, getResources().getString(R.string.get_location_fail));
                            }
                        } else {
                            PublicUtils.makeToast(MapLocationAct.this, getResources().getString(R.string.found_no_content));
                        }
                    } else if (rCode == AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION) {//连接失败或者解析失败
                        // An unknown-host code is reported as a network problem.
                        PublicUtils.makeToast(MapLocationAct.this, getResources().getString(R.string.check_network));
                    } else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {//key错误
                        PublicUtils.makeToast(MapLocationAct.this, getResources().getString(R.string.key_wrong));
                    } else {
                        // Any other code is shown with the raw number appended.
                        PublicUtils.makeToast(MapLocationAct.this, getResources().getString(R.string.another_wrong) + rCode);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

                }
            });
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes arriving after deactivate has cleared mListener are dropped.
        if (mListener != null && aLocation != null) {
            // Error code 0 marks a successful fix; failed fixes keep the client running for
            // another attempt.
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                geoLat = aLocation.getLatitude();
                geoLng = aLocation.getLongitude();
                locationLatLng = new LatLng(geoLat, geoLng);
                addMarker(locationLatLng);
                // The camera move lands with the marker already present, so onCameraChangeFinish
                // starts the first address lookup.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 30f));
                // Stops location after the first good fix, leaving the user to adjust the spot by
                // panning.
                locationSource.deactivate();
            }
        }
    }
}
