/*
 * Drives a Google Maps fragment laid over the activity's content, controlled from native code
 * through static entry points that forward to a lazily created shared instance. Almost every
 * change is posted to a main-looper Handler, so fragment, view and map work runs on the UI thread;
 * camera moves and marker taps go back to native methods through runOnGLThread. Position, size,
 * opacity, target bounds and pins are kept in fields, and show starts a 30 ms timer that retries
 * map creation, applies pending camera bounds and applies pending layout. Hiding, alpha zero and
 * fragment destruction cancel the timer and drop references, and onDestroyView also clears the
 * singleton so the next Get builds a fresh instance.
 */
package com.ixteza.precious;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This class is used to control the map overlay.  It is currently a singleton.
 */
public class PreciousMapView
{
  static String logTag = PreciousMapView.class.getSimpleName();
  /**
   * Shared instance created by Get and cleared in MyMapFragment.onDestroyView; staticSetPosition
   * reads it directly so that it never creates one.
   */
  public static PreciousMapView sPreciousMapView = null;
  /**
   * Bound to the main looper, so work posted from any calling thread runs on the UI thread.
   */
  Handler handler;
  GoogleMap map;
  PreciousUiActivity uiActivity;
  /**
   * Minimum span in degrees on both axes in setLocation, and the span staticSetLocation always
   * uses.
   */
  static double defaultSpan = 0.1;

  /**
   * Written at once on the caller's thread by setAlpha, and read whenever onCreateView applies
   * opacity to the view.
   */
  private float alpha;
  /**
   * Copies the stored offsets and size into the fragment view's layout params, so the cast needs
   * the view's parent to supply FrameLayout.LayoutParams. With no view yet, layoutDirty stays set
   * and the timer tries again.
   */
  final void applyLayout()
  {
    // return if there is no fragment or no view yet
    if ((this.mapFragment == null) || (this.mapFragment.getView() == null))
    {
      return;
    }
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.mapFragment.getView()
      .getLayoutParams();
    params.width = this.width;
    params.height = this.height;
    params.leftMargin = this.offsetX;
    params.topMargin = this.offsetY;
    this.mapFragment.getView().setLayoutParams(params);
    this.layoutDirty = false;
  }

  /**
   * Set by setLocation, setPosition and show; cleared only by applyLayout and onDestroyView.
   */
  boolean layoutDirty;
  /**
   * While true, every timer tick calls createMap; only show sets it, and hide, alpha zero and
   * onDestroyView clear it.
   */
  boolean mapCreateRequested;
  /**
   * Gate for moveCameraToBounds: set when the map reports a camera change or when onCreateView
   * runs with alpha above zero.
   */
  boolean cameraMoved;
  LatLng southwest;
  LatLng northeast;
  /**
   * Pending camera target, built by setLocation and nulled only after a successful camera move.
   */
  LatLngBounds bounds;
  Timer timer;
  int offsetX;
  int offsetY;
  int width;
  int height;
  /**
   * Starts at offset 0,100 and 200x200 with alpha 0, then posts createMap, so the fragment is
   * added on the UI thread but stays invisible.
   */
  public PreciousMapView()
  {
    PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "Construct");
    this.handler = new Handler(Looper.getMainLooper());
    this.map = null;
    this.southwest = null;
    this.northeast = null;
    this.bounds = null;
    this.timer = null;
    this.offsetX = 0;
    this.offsetY = 100;
    this.width = 200;
    this.height = 200;
    this.alpha = 0.0F;
    this.layoutDirty = false;
    this.mapCreateRequested = false;
    this.cameraMoved = false;
    this.batchedPins = new Vector();

    // May be null, and createMap then does nothing.
    this.uiActivity = PreciousUiActivity.GetUiActivity();

    this.handler.post(new Runnable() {
      public void run() {
        PreciousMapView.this.createMap();
      }
    });
  }

  /**
   * The first call from any static method builds the instance, and building it posts createMap.
   */
  public static PreciousMapView Get() {
    if (sPreciousMapView == null) {
      sPreciousMapView = new PreciousMapView();
    }
    return sPreciousMapView;
  }

  /**
   * Each corner is passed longitude first, then latitude.
   */
  public static native void nativeMapsOnCameraMoved(double southwestLongitude, double southwestLatitude,
                                                    double northeastLongitude, double northeastLatitude);

  public static native void nativeMapsOnMapToWorldPressed();

  public static native void nativeMapsOnMarkerPressed(byte[] markerIdBytes);

  /**
   * Posts one marker; if the map isn't ready when the runnable runs, the pin is dropped. LatLng
   * takes latitude first, so the arguments are swapped here.
   */
  public static void staticAddPin(final double longitude, final double latitude, final String title) {
    final PreciousMapView mapView = Get();
    mapView.handler.post(new Runnable()
    {
      public void run() {
        if (mapView.map != null)
          mapView.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
            .title(title));
      }
    });
  }

  /**
   * Options queued by staticAddPinBatched until staticCommitBatchedPins adds them to the map.
   */
  Vector<MarkerOptions> batchedPins;

  public static void staticAddPinBatched(double longitude, double latitude, String title)
  {
    Get().batchedPins.add(new MarkerOptions().position(new LatLng(latitude, longitude))
      .title(title));
  }

  public static void staticClearAllPins() {
    final PreciousMapView view = Get();
    view.handler.post(new Runnable()
    {
      public void run() {
        PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "clearAllPins");
        if (view.map != null) {
          view.map.clear();
        }

      }
    });
  }

  /**
   * If the map is null when this runs, the queue is kept for a later commit.
   */
  public static void staticCommitBatchedPins() {
    final PreciousMapView view = Get();
    view.handler.post(new Runnable()
    {
      public void run() {
        if (view.map != null) {
          synchronized (view.batchedPins) {
            for (MarkerOptions options : view.batchedPins) {
              view.map.addMarker(options);
            }
            view.batchedPins.clear();
          }
        }
      }
    });
  }

  public static float staticGetAlpha() {
    return Get().getAlpha();
  }

  public static void staticHideMap() {
    PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "staticHideMap");
    Get().hide();
  }

  public static void staticSetAlpha(float alpha)
  {
    Get().setAlpha(alpha);
  }

  public static void staticSetLocation(double longitude, double latitude)
  {
    PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "staticSetLocation");
    Get().setLocation(longitude, latitude, defaultSpan, defaultSpan);
  }

  public static void staticSetLocationBounds(double longitude, double latitude, double latitudeSpan, double longitudeSpan)
  {
    PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "staticSetLocationBounds");
    Get().setLocation(longitude, latitude, latitudeSpan, longitudeSpan);
  }

  /**
   * Does nothing before an instance exists, unlike the other static entry points, which create
   * one.
   */
  public static void staticSetPosition(int x, int y) {
    if (sPreciousMapView != null)
      Get().setPosition(x, y);
  }

  /**
   * Always returns 0; the real work is posted and happens later.
   */
  public static int staticShowMap(int x, int y, int width, int height)
  {
    return Get().show(x, y, width, height);
  }

  MyMapFragment mapFragment;

  /**
   * Finds an existing fragment by the "map" tag or adds a new one; because commit is asynchronous,
   * getView and getMap can still be null on the first call, and the timer calls this again. Once
   * the map exists, a later call only reapplies opacity and visibility.
   */
  public void createMap() {
    if (this.uiActivity != null) {
      if (this.mapFragment == null) {
        this.mapFragment = ((PreciousMapView.MyMapFragment)this.uiActivity.getFragmentManager().findFragmentByTag("map"));
        if (this.mapFragment == null) {
          PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "createNewFragment");

          this.mapFragment = new PreciousMapView.MyMapFragment();
          FragmentTransaction transaction = this.uiActivity.getFragmentManager().beginTransaction();
          transaction.add(android.R.id.content, this.mapFragment, "map");
          transaction.commit();
        }

      }

      if (this.mapFragment.getView() != null) {
        onCreateView(this.mapFragment.getView());
      }

      if (this.map == null) {
        PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "setUpMapIfNeeded mMap==null");

        // May return null until the map is ready, in which case the listeners are attached on a
        // later call.
        this.map = this.mapFragment.getMap();
        PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "setUpMapIfNeeded mMap!=null");

        if (this.map != null) {
          this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
              // Lets moveCameraToBounds apply pending bounds on the next timer tick.
              cameraMoved = true;
              if (map != null) {
                // The visible region is read here on the UI thread, and only the plain coordinates
                // are handed to the GL thread.
                final LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
                PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
                  public void run() {
                    PreciousMapView.nativeMapsOnCameraMoved(visibleBounds.southwest.longitude,visibleBounds.southwest.latitude,visibleBounds.northeast.longitude,visibleBounds.northeast.latitude);
                  }
                });
              }
            }
          });
          this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
          {
            public boolean onMarkerClick(Marker marker) {
              // The marker title is what native code receives as the marker id, so pin titles act
              // as identifiers.
              final String markerId = marker.getTitle();
              PreciousUiActivity.GetUiActivity().runOnGLThread(new Runnable() {
                public void run() {
                  PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "OnMarkerClicked: " + markerId);
                  PreciousMapView.nativeMapsOnMarkerPressed(PreciousJNI.StringToBytes(markerId));
                }
              });
              // Returning true consumes the click, so the map's default marker handling does not
              // run.
              return true;
            }
          });
        }

      }

    }
  }

  public float getAlpha()
  {
    return this.alpha;
  }

  /**
   * Makes the view invisible and drops the map and fragment references without removing the
   * fragment; a later createMap finds it again by its tag.
   */
  public void hide() {
    this.handler.post(new Runnable() {
      public void run() {
        PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "hide");

        if ((PreciousMapView.this.mapFragment != null) && (PreciousMapView.this.mapFragment.getView() != null)) {
          View view = PreciousMapView.this.mapFragment.getView();
          if (view != null) {
            view.setVisibility(View.INVISIBLE);
          }
        }
        if (PreciousMapView.this.timer != null)
          PreciousMapView.this.timer.cancel();
        PreciousMapView.this.timer = null;
        PreciousMapView.this.mapCreateRequested = false;
        PreciousMapView.this.map = null;
        PreciousMapView.this.mapFragment = null;
      }
    });
  }

  /**
   * Called from the fragment's onCreateView with the wrapper view and from createMap on every
   * call; alpha above zero also sets cameraMoved so pending bounds can be applied.
   */
  public void onCreateView(View view) {
    view.setAlpha(this.alpha);
    if (this.alpha > 0.0F) {
      view.setVisibility(View.VISIBLE);
      this.cameraMoved = true;
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  public void onWorldButtonPressed() {
    PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "onWorldButtonPressed");
    nativeMapsOnMapToWorldPressed();
  }

  /**
   * The field is stored at once; the posted part creates the map if needed, using the stored
   * geometry, and zero alpha tears down the same state as hide.
   */
  public void setAlpha(final float alpha) {
    this.alpha = alpha;

    this.handler.post(new Runnable()
    {
      public void run() {
        // show only posts its work, so mapFragment is still null for the rest of this run;
        // visibility is set later by createMap through onCreateView using the stored alpha.
        if ((alpha > 0.0F) && (PreciousMapView.this.mapFragment == null)) {
          PreciousMapView.this.show(offsetX, offsetY, width, height);
        }
        if ((PreciousMapView.this.mapFragment != null) && (PreciousMapView.this.mapFragment.getView() != null))
        {
          PreciousMapView.this.mapFragment.getView().setAlpha(alpha);
          if (alpha == 0.0F) {
            PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "hide");

            if ((PreciousMapView.this.mapFragment != null) && (PreciousMapView.this.mapFragment.getView() != null)) {
              View view = PreciousMapView.this.mapFragment.getView();
              if (view != null) {
                view.setVisibility(View.INVISIBLE);
              }
            }
            if (PreciousMapView.this.timer != null)
              PreciousMapView.this.timer.cancel();
            PreciousMapView.this.timer = null;
            PreciousMapView.this.mapCreateRequested = false;
            PreciousMapView.this.map = null;
            PreciousMapView.this.mapFragment = null;
          }
          else if (alpha > 0.0F)
            PreciousMapView.this.mapFragment.getView().setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Builds bounds around the centre with each span raised to at least defaultSpan. Example:
   * latitude 40, longitude -3, latitudeSpan 0.05, longitudeSpan 0.4 gives half-spans 0.05 and 0.2,
   * so southwest is (39.95, -3.2) and northeast is (40.05, -2.8).
   */
  public void setLocation(final double longitude, final double latitude, final double latitudeSpan, final double longitudeSpan)
  {
    this.handler.post(new Runnable() {
      public void run() {
        PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "setLocation: " + latitude + "x" + longitude + " " + latitudeSpan + "x" + longitudeSpan);

        double validSpanX = Math.max(longitudeSpan, PreciousMapView.defaultSpan) / 2.0D;
        double validSpanY = Math.max(latitudeSpan, PreciousMapView.defaultSpan) / 2.0D;
        PreciousMapView.this.southwest = new LatLng(latitude - validSpanY, longitude - validSpanX);
        PreciousMapView.this.northeast = new LatLng(latitude + validSpanY, longitude + validSpanX);

        PreciousMapView.this.bounds = new LatLngBounds(PreciousMapView.this.southwest, PreciousMapView.this.northeast);

        // Moves the camera now only if the map exists and cameraMoved is set; otherwise the bounds
        // stay pending for the timer.
        PreciousMapView.this.moveCameraToBounds();

        PreciousMapView.this.layoutDirty = true;
      }
    });
  }

  /**
   * Applies at once if the view exists; otherwise applyLayout keeps layoutDirty set for the timer.
   */
  public void setPosition(final int x, final int y) {
    this.handler.post(new Runnable() {
      public void run() {
        PreciousMapView.this.offsetX = x;
        PreciousMapView.this.offsetY = y;
        PreciousMapView.this.layoutDirty = true;
        PreciousMapView.this.applyLayout();
      }
    });
  }

  /**
   * Needs a map, pending bounds and cameraMoved. It uses newLatLngBounds with 1 px padding, and if
   * moveCamera throws (for example before the map is laid out), the bounds are kept for the next
   * tick.
   */
  final void moveCameraToBounds() {
    if ((this.map != null) && (this.bounds != null) && (this.cameraMoved)) {
      PreciousLog.Log(logTag, PreciousLog.LoggingLevel.INFO, "updateCameraToTargetLocationOnMap: Long: " + this.bounds.southwest.longitude + " Lat: " + this.bounds.southwest.latitude + "Long: " + this.bounds.northeast.longitude + " Lat: " + this.bounds.northeast.latitude);

      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(this.bounds, 1);
      try
      {
        this.map.moveCamera(cameraUpdate);
      } catch (Exception e) {
        PreciousLog.Log(logTag, PreciousLog.LoggingLevel.ERROR, "moveCamera ERROR: " + e);

        return;
      }
      // Cleared only after success, so each setLocation moves the camera once.
      this.bounds = null;
    }
  }

  /**
   * Stores the geometry, then either builds the map or just makes the existing view visible, and
   * starts the refresh timer.
   */
  public int show(int x, int y, int width, int height) {
    final int X = x;
    final int Y = y;
    final int the_width = width;
    final int the_height = height;

    this.handler.post(new Runnable()
    {
      public void run() {
        PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "Show: " + X + " x " + Y + " Dims: " + the_width + " x " + the_height);

        PreciousMapView.this.offsetX = X;
        PreciousMapView.this.offsetY = Y;
        PreciousMapView.this.width = the_width;
        PreciousMapView.this.height = the_height;
        PreciousMapView.this.layoutDirty = true;
        PreciousMapView.this.mapCreateRequested = true;

        // A null map means creation isn't finished, and a null view means the fragment has no
        // view; in both cases createMap runs again.
        if ((PreciousMapView.this.map == null) || (PreciousMapView.this.mapFragment.getView() == null)) {
          PreciousMapView.this.createMap();
        } else {
          PreciousMapView.this.mapFragment.getView().setVisibility(View.VISIBLE);
        }
        // Only one timer is started; hide, alpha 0 and fragment teardown cancel it and drop the
        // reference, so the next show starts a new one.
        if (PreciousMapView.this.timer == null) {
          PreciousMapView.this.timer = new Timer();
          // Every 30 ms, apply pending map creation, camera and layout changes on the main thread.
          PreciousMapView.this.timer.schedule(new TimerTask() {
            public void run() {
              PreciousMapView.this.handler.post(new Runnable() {
                public void run() {
                  if (mapCreateRequested) {
                    createMap();
                  }
                  if ((map != null) && (bounds != null)) {
                    moveCameraToBounds();
                  }
                  if (layoutDirty)
                    applyLayout();
                }
              });
            }
          }
          , 0L, 30L);
        }
      }
    });
    return 0;
  }

  /**
   * Map fragment that adds a world button on top of the map view.
   */
  public static class MyMapFragment extends MapFragment {
    /**
     * The framework needs a public no-argument constructor to re-create the fragment.
     */
    public MyMapFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = super.onCreateView(inflater, container, savedInstanceState);
      PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "MyMapFragment::onCreateView");
      RelativeLayout root = new RelativeLayout(v.getContext());
      // The map fills the wrapper and the button is drawn over it at a 35 px margin.
      root.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      root.addView(createWorldButton(v.getContext()));
      // This is null after onDestroyView cleared the singleton; the wrapper then keeps its default
      // visibility.
      if (PreciousMapView.sPreciousMapView != null) {
        PreciousMapView.sPreciousMapView.onCreateView(root);
      }
      return root;
    }
    /**
     * If opening the asset fails, the IOException is swallowed, and a button with no decoded
     * bitmap gets no image but still handles clicks.
     */
    private ImageButton createWorldButton(Context context) {
      ImageButton button = new ImageButton(context);
      InputStream stream = null;

      AssetManager mgr = PreciousUiActivity.GetUiActivity().getAssets();

      try
      {
        stream = mgr.open("data/images/VideoMap/ME(2DMap)World.png");
      }
      catch (IOException e) {
      }
      Bitmap bitmap = BitmapFactory.decodeStream(stream);
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
      if (bitmap != null)
      {
        button.setImageBitmap(bitmap);
      }
      // Removes the default button background, so only the image is drawn.
      button.setBackgroundResource(0);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.leftMargin = 35;
      params.topMargin = 35;
      button.setLayoutParams(params);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Goes through Get, which builds a new instance if the singleton has been cleared.
          PreciousMapView.Get().onWorldButtonPressed();
        }
      });

      return button;
    }

    /**
     * Resets all shared state and clears the singleton, so the next Get builds a new instance that
     * finds or re-adds the fragment.
     */
    public void onDestroyView() {
      super.onDestroyView();
      PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "MyMapFragment::onDestroyView");
      if (PreciousMapView.sPreciousMapView != null) {
        PreciousMapView view = PreciousMapView.sPreciousMapView;
        if (view.mapFragment != null) {
          PreciousLog.Log(PreciousMapView.logTag, PreciousLog.LoggingLevel.INFO, "removing MapFragment");
        }
        view.layoutDirty = false;
        view.mapCreateRequested = false;
        view.cameraMoved = false;
        if (view.timer != null)
          view.timer.cancel();
        view.timer = null;
        view.mapCreateRequested = false;
        view.map = null;
        view.mapFragment = null;
        view.uiActivity = null;
        PreciousMapView.sPreciousMapView = null;
      }
    }
  }
}
