/*
 * Shows a notification's marker contents on a Google map and fits the camera around them. The
 * layout's child SupportMapFragment signals readiness through onMapReady. That method adds one
 * marker per content item, grows a bounding box over their positions and, after the view is laid
 * out, moves the camera to that box. Alongside, a Play services location client is connected while
 * the fragment is started and disconnected when it stops. When connecting fails, it starts the
 * resolution Play services offers, or else shows a short error toast.
 */
package re.notifica.notification;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONObject;

import re.notifica.R;
import re.notifica.model.NotificareContent;
import re.notifica.ui.NotificationFragment;
import re.notifica.util.Log;

public class Map extends NotificationFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = Map.class.getSimpleName();
    /**
     * Request code passed to startResolutionForResult, under which the activity receives the
     * resolution's outcome.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private GoogleApiClient locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is built once per fragment here. connect and disconnect are paired with
        // onStart and onStop, so it is connected only while the fragment is started.
        locationClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        locationClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationClient.disconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notificare_map_fragment, container, false);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        LatLngBounds bounds = null;
        ArrayList<NotificareContent> markers = getNotification().getContent("re.notifica.content.Marker");
        for (NotificareContent notificareContent : markers) {
            // Each marker's data must be a JSONObject. optDouble gives NaN for a missing
            // coordinate, and optString gives an empty string for a missing title or description.
            JSONObject attrs = (JSONObject) notificareContent.getData();

            LatLng position = new LatLng(attrs.optDouble("latitude"), attrs.optDouble("longitude"));

            MarkerOptions options = new MarkerOptions()
                    .position(position)
                    .title(attrs.optString("title"))
                    .snippet(attrs.optString("description"));
            map.addMarker(options);

            // The first marker makes a zero-size box at its own point, and each later one widens
            // it. For example, points (10,20) and (12,18) give southwest (10,18) and northeast
            // (12,20).
            if (bounds == null) {
                bounds = new LatLngBounds(position, position);
            } else {
                bounds = bounds.including(position);
            }
        }

        // With no markers, bounds stays null and the camera keeps its default position.
        if (bounds != null) {

            final View mapView = getView();
            final LatLngBounds mapBounds = bounds;

            // wait for layout so the map has a size before fitting the bounds
            if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it run once. Before Jelly Bean, only
                        // the older removal method exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        // Fits every marker inside the map with 50 pixels of padding. This call
                        // needs the map view to have a size, which is why it waits for layout.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 50));
                    }
                });
            }
        }
    }

    @Override
    public void onConnected(final Bundle data) {

    }

    @Override
    public void onConnectionSuspended(final int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // A failed resolution is only logged, and no toast is shown in that case.
                Log.e(TAG, "Error connecting to Google Play Services", e);
            }
        } else {
            Toast.makeText(getActivity(), R.string.notificare_notification_error_gms_connect, Toast.LENGTH_SHORT).show();
        }
    }

}
