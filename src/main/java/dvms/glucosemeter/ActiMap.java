/*
 * Shows a map screen that searches places through a content provider and renders each result set
 * as markers with icons drawn from one reused layout. A search or view intent restarts loader 0 or
 * 1, and onLoadFinished sends the cursor to one of three marker loaders, chosen by its column
 * count. Each loader clears the map and the marker lookup tables, then refills them. Info window
 * taps use those tables to open place or deal details, and marker taps fetch a route from the
 * user's marker. A bound location service keeps the user's marker and the provider's static
 * coordinates current, while the lifecycle methods drive the ad views.
 */
package dvms.glucosemeter;

import ads.lib.AdsSmall;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

import dvms.glucosemeter.dialog.MessageDialog;
import dvms.glucosemeter.http.AppUtils;
import dvms.glucosemeter.image.ImageLoader;
import dvms.glucosemeter.model.Deal;
import dvms.glucosemeter.searchview.PlaceProvider;
import dvms.glucosemeter.service.GetCurrentLocation;
import dvms.glucosemeter.task.PlaceDetailTask;
import dvms.glucosemeter.task.RouteLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity registers itself as the map's listener in setUpMap and as the loader callback in
 * searchPlaces and searchPlacesServer, so every interface here is served by this single instance.
 */
public class ActiMap extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnMyLocationChangeListener,
		LocationSource.OnLocationChangedListener {
	/**
	 * Holds column 5 of the row read by loadSingleMarker. In serverMode, onInfoWindowClick hands
	 * it unchanged to a parse-only PlaceDetailTask.
	 */
	private String lastJson;
	/**
	 * Created in onCreate, so it is null in any code path that runs before onCreate. addMarker
	 * switches it to marker mode before each avatar load.
	 */
	private ImageLoader markerIconLoader;
	/**
	 * Set in onServiceConnected and reset to null on disconnect, so it is non-null only while the
	 * bound service is connected.
	 */
	private GetCurrentLocation locationService;
	/**
	 * Maps a marker key, taken from marker.getId(), to the place ID used by onInfoWindowClick. It is
	 * cleared every time a new result set replaces the markers.
	 */
	private HashMap<String, String> markerPlaceIds = new HashMap<String, String>();
	/**
	 * Maps a marker key to the position in dealList of the deal stored by loadServerDeals. It is
	 * read back in onInfoWindowClick to pick that entry of dealList.
	 */
	private HashMap<String, Integer> markerServerIndexes = new HashMap<String, Integer>();
	/**
	 * Filled only by loadServerDeals, in row order, so the index stored in markerServerIndexes
	 * points back to the deal that made the marker.
	 */
	private List<Deal> dealList = new ArrayList<Deal>();
	/**
	 * Set to true only by loadSingleMarker, and to false by the other two loaders. It chooses
	 * which branch onInfoWindowClick takes.
	 */
	private boolean serverMode = false;
	/**
	 * Lets scheduleLocationPromo post its delayed task only once per activity instance, even
	 * though onMapLoaded can fire again.
	 */
	private boolean firstLaunch = true;
	/**
	 * Set right after bindService in onCreate, so onDestroy calls unbindService only when a bind
	 * was made. It stays false when Play services are missing.
	 */
	private boolean serviceBound = false;
	/**
	 * ID of the marker whose route was fetched last, so tapping the same marker again does not
	 * fetch the route again.
	 */
	private String lastRouteMarkerId = "";
	private String lastQuery;
	/**
	 * Cache of AppUtils.getLastLocation, refreshed just before each use. It can be null when no
	 * fix is known yet.
	 */
	private Location lastLocation;
	private GoogleMap map;
	/**
	 * The user's position marker. Every loader sets it to null after map.clear(), because clear
	 * removes it from the map, and updateMyMarker then recreates it.
	 */
	private Marker myMarker;
	private AdView adView;
	private View mapView;
	private AdsSmall adsSmall;
	private Button closeAdButton;

	/**
	 * For each non-null fix it writes latitude and longitude as decimal text into the static
	 * PlaceProvider fields, then moves myMarker if it exists. A null location changes nothing.
	 */
	private GetCurrentLocation.LocationCallback locationCallback = new GetCurrentLocation.LocationCallback() {

		@Override
		public void onLocationReceived(Location location) {
			if (location != null) {
				PlaceProvider.latitude = location.getLatitude() + "";
				PlaceProvider.longitude = location.getLongitude() + "";
			}
			if (myMarker != null && location != null) {
				myMarker.setPosition(new LatLng(location.getLatitude(), location
						.getLongitude()));
			}

		}
	};

	/**
	 * Inflated once and reused for every marker icon. Each render overwrites its text and image
	 * before capturing, so a bitmap shows only the current title and icon.
	 */
	private View markerView;
	/**
	 * Exposed through getPolyline and setPolyline; this class itself never assigns it.
	 */
	private Polyline polyline;

	/**
	 * When the service connects, the binder is cast to GetCurrentLocation.LocationBinder and
	 * locationCallback is registered, so location pushes begin only after binding completes.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			GetCurrentLocation.LocationBinder locationBinder = (GetCurrentLocation.LocationBinder) service;
			locationService = locationBinder.getService();
			AppUtils.logError("da~ ket noi serviceCurrentLocation");
			locationService.setListener(locationCallback);
			AppUtils.logInfo("Connect to serviceCurrentLocation");
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	/**
	 * Asks for updates every 5000 ms, accepts them as often as every 16 ms, and uses high accuracy
	 * priority.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000L).setFastestInterval(16L)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private void prepareLayout() {
	}

	/**
	 * Looks up the GoogleMap from the R.id.map fragment and wires this activity's listeners to it.
	 * If getMap returns null on the first attempt, nothing is registered and map stays null.
	 */
	private void setUpMap() {
		AppUtils.logInfo("RUN setup Google Map");
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (map != null) {
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(true);
				map.setOnMyLocationChangeListener(this);
				map.setOnMyLocationButtonClickListener(this);
				map.setOnMapLoadedCallback(this);
				map.setOnMarkerClickListener(this);
				map.setOnMapClickListener(this);
				map.setInfoWindowAdapter(this);
				map.setOnInfoWindowClickListener(this);
			}

			else if (map == null) {
				AppUtils.logError("khong lay dc google map");
			}

		} else {
			AppUtils.logInfo("load Google Map da~ co san~");
			AppUtils.logInfo("Google Map khac null");
			// This branch fetches the map from the fragment again and re-registers the listeners
			// on it, even though map was already set.
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setOnMyLocationChangeListener(this);
			map.setOnMyLocationButtonClickListener(this);
			map.setOnMapLoadedCallback(this);
			map.setOnMarkerClickListener(this);
			map.setOnMapClickListener(this);
			map.setInfoWindowAdapter(this);

		}
		onMapSetupDone();

	}

	private void onMapSetupDone() {
	}

	/**
	 * Writes name with a shadow and the dra drawable into the shared markerView, then captures the
	 * view as a Bitmap for use as a marker icon.
	 */
	private Bitmap createMarkerIcon(String name, int dra) {
		if (markerView == null) {
			markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.map_custom_marker_layout, null);
		}

		TextView tv_vehicle = (TextView) markerView
				.findViewById(R.id.custom_marker_tv_vehicle);
		ImageView imageView = ((ImageView) markerView
				.findViewById(R.id.custom_marker_tv_icon));
		tv_vehicle.setText(name);
		tv_vehicle.setShadowLayer(1.5f, 1.0f, 1.0f, getResources().getColor(R.color.color_bg_blue_lot));
		imageView.setImageResource(dra);

		return AppUtils.captureView(this, markerView);
	}

	/**
	 * Adds a titled marker only when both coordinates are nonzero. For example, lat 10.77 with lng
	 * 0 adds nothing. It then asks markerIconLoader to swap in the avatar and requests a route to
	 * the new marker.
	 */
	private void addMarker(double lat, double lng, String title,
			String description, boolean hot, String avatarUrl) {
		if ((lat != 0) && (lng != 0)) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(lat, lng));
			markerOption.title(title);
			markerOption.snippet(description);

			Bitmap bitmap = createMarkerIcon(title,
					hot ? R.drawable.ic_location_hot
							: R.drawable.ic_location_normal);
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

			Marker marker = map.addMarker(markerOption);
			markerIconLoader.setMarkerMode(true);
			markerIconLoader.loadMarkerIcon(avatarUrl, marker, title);
			// ke duong di
			lastLocation = AppUtils.getLastLocation(ActiMap.this);
			// A route is requested only when a last known location exists. It starts from that
			// fix, not from myMarker.
			if (lastLocation != null) {
				LatLng sourceLatLng = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				LatLng destLatLng = marker.getPosition();
				new RouteLoader(map, ActiMap.this).fetchDirections(
						sourceLatLng, destLatLng);
			}
		}

	}

	/**
	 * If Play services report anything other than SUCCESS, it shows the error dialog with request
	 * code 10 and skips the rest of setup: no action bar, map, ads or service binding. The map is
	 * set up only when a network is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLanguage(this);
		setContentView(R.layout.map_layout_find);

		markerIconLoader = new ImageLoader(this);
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ActiMap.this);
		if (resultCode != ConnectionResult.SUCCESS) {

			Dialog alert = GooglePlayServicesUtil.getErrorDialog(
					resultCode, ActiMap.this, 10);

			alert.show();
		} else {
			// Show ActionBar Go Back Up Application
			android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setDisplayShowTitleEnabled(true);
			supportActionBar.setDisplayShowHomeEnabled(true);
			AppUtils.setupActionBar(this, supportActionBar, R.string.title_map);

			prepareLayout();
			if (AppUtils.isNetworkAvailable(ActiMap.this)) {
				setUpMap();
			}
			mapView = findViewById(R.id.map);
			adView = (AdView) findViewById(R.id.adView);
			AppUtils.setupAdView(ActiMap.this, adView, mapView);

			adsSmall = (AdsSmall) findViewById(R.id.ads_small);
			closeAdButton = (Button) findViewById(R.id.ad_btn_close);
			AppUtils.showSmallAds(this, adsSmall, closeAdButton);

			// BIND_AUTO_CREATE starts the service if needed. locationCallback is attached later,
			// in onServiceConnected.
			bindService(new Intent(ActiMap.this, GetCurrentLocation.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}

	}

	/**
	 * Handles three cases: a hidden marker is made visible but not moved; a visible one is moved
	 * to the last fix; a missing one is created with the hue 0 default icon, but only if a fix
	 * exists.
	 */
	private void updateMyMarker() {
		lastLocation = AppUtils.getLastLocation(ActiMap.this);
		if (myMarker != null) {
			if (!myMarker.isVisible()) {
				myMarker.setVisible(true);
			} else {
				if (lastLocation != null) {
					myMarker.setPosition(new LatLng(lastLocation.getLatitude(),
							lastLocation.getLongitude()));
				}
			}
		} else {
			if (lastLocation != null) {
				MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(lastLocation.getLatitude(), lastLocation
						.getLongitude()));
				options.icon(BitmapDescriptorFactory.defaultMarker(0));
				myMarker = map.addMarker(options);
			}

		}
	}

	/**
	 * Runs once. About 3000 ms after it is called, if a network and a last fix are both present,
	 * it reads the "packagesearch" bundle. Only when googleormyserver is 1 does it add that marker
	 * through addMarker. A missing bundle leaves google at 0, so nothing is added.
	 */
	private void scheduleLocationPromo() {
		if (firstLaunch) {
			firstLaunch = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (AppUtils.isNetworkAvailable(ActiMap.this)) {

						lastLocation = AppUtils.getLastLocation(ActiMap.this);
						if (lastLocation != null) {

								Bundle b = getIntent().getBundleExtra(
										"packagesearch");
								int google = 0;
								if (b != null) {
									google = b.getInt("googleormyserver");
								}
								AppUtils.logError("Promotion");

								if (google == 1) {
									double lng = b.getDouble("lng");
									double lat = b.getDouble("lat");

									String des = b.getString("title");
									String add = b
											.getString("address");
									boolean hot = b.getBoolean("hot");
									String icmarker = b
											.getString("ic_marker");

									addMarker(lat, lng, des, add, hot, icmarker);
								}
							}
					}

				}

			}, 3000);
		}

	}

	/**
	 * Home goes back, and the item still falls through to the superclass, whose result is
	 * returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * setIntent is needed so that later getIntent calls, such as the one in scheduleLocationPromo,
	 * see the new intent. handleIntent then starts the search it carries.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Binds the search view to this activity's searchable configuration and recolours its text
	 * field white with a gray hint. Returning true shows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it
		// is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		TextView textView = (TextView) searchView
				.findViewById(R.id.search_src_text);
		textView.setTextColor(Color.WHITE);
		textView.setHintTextColor(Color.GRAY);

		return true;
	}

	/**
	 * Ignores a null cursor and reports an empty one to the user. Otherwise the column count picks
	 * the loader: 5 for provider search rows, 6 for one detailed place, 14 for server deals. Any
	 * other count changes nothing.
	 */
	private void showSearchResults(Cursor C) {
		if (C != null) {
			if (C.getCount() <= 0) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						MessageDialog
								.newInstance(R.string.app_name,
										R.string.msg_notice_placenotfound)
								.show(ActiMap.this.getSupportFragmentManager(), "msgnotice");
						Toast.makeText(ActiMap.this,
								R.string.msg_notice_placenotfound,
								Toast.LENGTH_SHORT).show();

					}
				});

				Toast.makeText(this, R.string.msg_notice_placenotfound,
						Toast.LENGTH_SHORT).show();

			} else {
				if (C.getColumnCount() == 5)
					// search marker tren google
					loadSearchResults(C);
				else if (C.getColumnCount() == 6)
					// search marker cai nay de
					// add marker tu
					// PushSever
					loadSingleMarker(C);
				else if (C.getColumnCount() == 14) {
					// search tren server
					AppUtils.logError("Zoo tim tren server");
					loadServerDeals(C);
				}
			}
		}
	}

	/**
	 * Tilt is reset to 0. Callers pass the current zoom, so in practice only the target changes.
	 */
	private void moveCamera(LatLng position, float zoom) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(position).zoom(zoom).tilt(0).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Loader id 0 maps to SEARCH_URI in onCreateLoader. restartLoader drops any earlier load, so
	 * each new query triggers a fresh one.
	 */
	private void searchPlaces(String query) {
		Bundle bundle = new Bundle();
		bundle.putString("query", query);
		getSupportLoaderManager().restartLoader(0, bundle,
				this);
	}

	/**
	 * Expects columns 0 title, 1 description, 2 and 3 latitude and longitude as text, and 4 place
	 * ID. Double.parseDouble throws on text that is not numeric. All previous markers, tables and
	 * deals are discarded first.
	 */
	private void loadSearchResults(Cursor C) {
		map.clear();
		myMarker = null;
		markerPlaceIds.clear();
		markerServerIndexes.clear();
		dealList.clear();
		serverMode = false;
		lastQuery = null;
		while (C.moveToNext()) {
			MarkerOptions options = new MarkerOptions();
			LatLng latLng = new LatLng(
					Double.parseDouble(C.getString(2)),
					Double.parseDouble(C.getString(3)));
			String title = C.getString(0);
			String description = C.getString(1);
			String placeID = C.getString(4);

			if (markerView == null) {
				markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.map_custom_marker_layout, null);
			}
			TextView tv_vehicle = (TextView) markerView
					.findViewById(R.id.custom_marker_tv_vehicle);
			ImageView imageView = ((ImageView) markerView
					.findViewById(R.id.custom_marker_tv_icon));
			tv_vehicle.setText(title);
			tv_vehicle.setShadowLayer(1.5f, 1.0f, 1.0f,
					getResources().getColor(R.color.color_bg_blue_lot));
			imageView.setImageResource(R.drawable.ic_location_normal);

			Bitmap bitmap = AppUtils.captureView(this, markerView);

			options.position(latLng);
			options.title(title);
			options.snippet(description);
			options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

			Marker marker = map.addMarker(options);
			// Keyed by marker ID so onInfoWindowClick can find the place ID for the tapped marker.
			markerPlaceIds.put(marker.getId(), placeID);
		}
		// map.clear() removed the user's marker, so it is restored here.
		updateMyMarker();

	}

	/**
	 * Loader id 1 maps to DETAILS_URI, with the given place ID sent as the query.
	 */
	private void searchPlacesServer(String query) {
		Bundle bundle = new Bundle();
		bundle.putString("query", query);
		getSupportLoaderManager().restartLoader(1, bundle,
				this);
	}

	// search hoac viewl
	private void handleIntent(Intent intent) {
		// ACTION_SEARCH sends the typed query to loader 0, and ACTION_VIEW sends EXTRA_DATA_KEY, a
		// place ID, to loader 1. A null intent, a null action or any other action does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_SEARCH)) {
					String query = intent.getStringExtra(SearchManager.QUERY);
					searchPlaces(query);
				} else if (action.equals(Intent.ACTION_VIEW)) {
					String placeID = intent
							.getStringExtra(SearchManager.EXTRA_DATA_KEY);
					// PLACE ID tren server
					searchPlacesServer(placeID);
				}
			}
		}
	}

	/**
	 * Reads only the first row and sets serverMode, so info window taps use lastJson instead of a
	 * place lookup. The camera centres on the marker and keeps the current zoom.
	 */
	private void loadSingleMarker(Cursor C) {
		map.clear();
		myMarker = null;
		markerPlaceIds.clear();
		markerServerIndexes.clear();
		dealList.clear();
		serverMode = true;
		lastQuery = null;
		if (C.moveToNext()) {
			MarkerOptions options = new MarkerOptions();
			LatLng latLng = new LatLng(
					Double.parseDouble(C.getString(2)),
					Double.parseDouble(C.getString(3)));
			String title = C.getString(0);
			String description = C.getString(1);
			AppUtils.logError("C.getString(5)-=-=-=-=- ["+C.getString(5)+"]");
			String placeID = C.getString(4);
			// This raw text is all onInfoWindowClick needs later; it is handed to PlaceDetailTask
			// with parsing only.
			lastJson = C.getString(5);

			if (markerView == null) {
				markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.map_custom_marker_layout, null);
			}
			TextView tv_vehicle = (TextView) markerView
					.findViewById(R.id.custom_marker_tv_vehicle);
			ImageView imageView = ((ImageView) markerView
					.findViewById(R.id.custom_marker_tv_icon));
			tv_vehicle.setText(title);
			tv_vehicle.setShadowLayer(1.5f, 1.0f, 1.0f,
					getResources().getColor(R.color.color_bg_blue_lot));
			imageView.setImageResource(R.drawable.ic_location_normal);

			// ** get bitmap for normal marker
			Bitmap bitmap = AppUtils.captureView(this, markerView);

			options.position(latLng);
			options.title(title);
			options.snippet(description);
			options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			Marker marker = map.addMarker(options);

			markerPlaceIds.put(marker.getId(), placeID);

			moveCamera(marker.getPosition(), map.getCameraPosition().zoom);
		}
		updateMyMarker();

	}

	// deals = 14
	private void loadServerDeals(Cursor C) {
		// Reads columns 1 to 13 of each row into a Deal; column 0 is not read. Each deal is
		// appended to dealList before its marker is added.
		map.clear();
		myMarker = null;
		markerPlaceIds.clear();
		markerServerIndexes.clear();
		dealList.clear();
		serverMode = false;
		lastQuery = null;
		while (C.moveToNext()) {
			Deal deal = new Deal();
			deal.setId(C.getInt(1));
			deal.setTitle(C.getString(2));
			deal.setHotDescription(C.getString(3));
			deal.setDescription(C.getString(4));
			deal.setLatitude(C.getDouble(5));
			deal.setLongitude(C.getDouble(6));
			deal.setHot(C.getString(7));
			deal.setImage(C.getString(8));
			deal.setContact(C.getString(9));
			deal.setAddress(C.getString(10));
			deal.setPhone(C.getString(11));
			deal.setLink(C.getString(12));
			deal.setAvatar(C.getString(13));
			dealList.add(deal);

			MarkerOptions options = new MarkerOptions();
			options.title(deal.getTitle());
			options.snippet(deal.getAddress());
			// ** set latlng
			LatLng latLng = new LatLng(deal.getLatitude(),
					deal.getLongitude());
			options.position(latLng);
			if (markerView == null) {
				markerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.map_custom_marker_layout, null);
			}
			TextView tv_vehicle = (TextView) markerView
					.findViewById(R.id.custom_marker_tv_vehicle);
			ImageView imageView = ((ImageView) markerView
					.findViewById(R.id.custom_marker_tv_icon));
			tv_vehicle.setText(deal.getTitle());
			tv_vehicle.setShadowLayer(1.5f, 1.0f, 1.0f,
					getResources().getColor(R.color.color_bg_blue_lot));
			imageView.setImageResource(R.drawable.ic_location_normal);

			// ** get bitmap for normal marker
			options.icon(BitmapDescriptorFactory.fromBitmap(AppUtils
					.captureView(this, markerView)));

			Marker marker = map.addMarker(options);

			// size() - 1 is the index of the deal just added. For example, the third row gives
			// index 2, which onInfoWindowClick later passes to dealList.get.
			markerServerIndexes.put(marker.getId(), dealList.size() - 1);

		}

		updateMyMarker();
		// The camera moves only when updateMyMarker could place the user's marker, that is, when a
		// last fix exists.
		if (myMarker != null) {
			moveCamera(myMarker.getPosition(), map.getCameraPosition().zoom);
		}

	}

	/**
	 * The query string is sent as the only selection argument. Any id other than 0 or 1 returns
	 * null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == 0) {
			return new CursorLoader(getBaseContext(), PlaceProvider.SEARCH_URI,
					null, null, new String[] { args.getString("query") },
					null);
		} else if (id == 1) {
			return new CursorLoader(getBaseContext(),
					PlaceProvider.DETAILS_URI, null, null,
					new String[] { args.getString("query") }, null);
		}
		return null;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Every finished load, from either loader id, goes to showSearchResults, which decides what to
	 * draw from the cursor's columns.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor C) {
		showSearchResults(C);
	}

	/**
	 * Together with getInfoWindow returning null, this makes the Maps library draw its default
	 * window with title and snippet.
	 */
	@Override
	public View getInfoContents(Marker marker) {

		return null;
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Moves the user's marker only if it already exists. loc is read without a null check.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if (myMarker != null) {
			myMarker.setPosition(new LatLng(loc.getLatitude(), loc
					.getLongitude()));
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppUtils.logInfo("Connect faile");
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	public Polyline getPolyline() {
		return polyline;
	}

	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onMyLocationChange(Location location) {

	}

	/**
	 * In serverMode, the first entry of markerPlaceIds triggers a parse-only PlaceDetailTask on
	 * lastJson, without looking at which marker was tapped. Otherwise it searches markerPlaceIds
	 * and then markerServerIndexes for the tapped marker's ID. Markers added by addMarker appear
	 * in neither table, so tapping them does nothing.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (serverMode) {
			for (String key : markerPlaceIds.keySet()) {
				String tempo = markerPlaceIds.get(key);
				AppUtils.logInfo("String tempo [" + tempo + "]");
				AppUtils.logInfo("Json data info window click [" + lastJson
						+ "]");
				PlaceDetailTask task = new PlaceDetailTask(this,
						getSupportFragmentManager());
				task.setParseOnly(true);
				task.execute(lastJson);
				break;
			}
		} else {
			if (markerPlaceIds.size() > 0) {
				AppUtils.logError("listmarkerGoogle.size[" + markerPlaceIds.size()
						+ "]");
				for (String key : markerPlaceIds.keySet()) {
					AppUtils.logError("key [" + key + "]");
					AppUtils.logInfo("marker ID [" + marker.getId() + "]");
					if (key.equals(marker.getId())) {
						AppUtils.logError("OK Getting detail");
						String placeID = markerPlaceIds.get(key);
						AppUtils.logError("Place ID [" + placeID + "]");
						PlaceDetailTask task = new PlaceDetailTask(this, getSupportFragmentManager());
						// Without setParseOnly, the task is given a place ID rather than JSON.
						task.execute(placeID);
						break;
					}
				}
			} else {
				AppUtils.logError("listmarker size [0]");
			}

			if (markerServerIndexes.size() > 0) {
				AppUtils.logError("listmarkerServer.size[" + markerServerIndexes.size()
						+ "]");
				for (String key : markerServerIndexes.keySet()) {
					AppUtils.logError("key [" + key + "]");
					AppUtils.logInfo("marker ID [" + marker.getId() + "]");
					if (key.equals(marker.getId())) {
						AppUtils.logError("OK Getting detail");
						int pos = markerServerIndexes.get(key);
						AppUtils.logError("pos Deal[" + pos + "]");
						// Opens the deal detail screen with the Deal serialized under
						// "buncatedetail" and the flag "buncatedetailonmap", both inside the
						// "packagedeal" bundle.
						Intent intentCateDetail = new Intent(ActiMap.this,
								ActiCategoryDetailDeal.class);
						Bundle bundleCate = new Bundle();
						bundleCate.putSerializable("buncatedetail",
								dealList.get(pos));
						bundleCate.putBoolean("buncatedetailonmap", true);
						intentCateDetail
								.putExtra("packagedeal", bundleCate);
						startActivity(intentCateDetail);
						break;
					}
				}
			}
		}
	}

	/**
	 * A route is fetched from the user's marker only when that marker exists, the tapped marker is
	 * a different one, and it differs from the last routed marker. Returning false keeps the map's
	 * default tap behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (myMarker != null) {
			RouteLoader routeLoader = new RouteLoader(map, ActiMap.this);
			LatLng source = myMarker.getPosition();
			LatLng destination = marker.getPosition();
			if (!marker.getId().equals(lastRouteMarkerId)
					&& !marker.getId().equals(myMarker.getId())) {
				routeLoader.fetchDirections(source, destination);
				lastRouteMarkerId = marker.getId();
			}
		}
		return false;
	}

	/**
	 * Places or moves a draggable, titled user marker at the last fix and jumps to zoom 12.
	 * Returning true suppresses the map's own my-location move; returning false when there is no
	 * fix leaves that default in place.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		lastLocation = AppUtils.getLastLocation(ActiMap.this);
		if (lastLocation != null) {
			LatLng sourceLatLngForMe = new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude());
			MarkerOptions options = new MarkerOptions()
					.icon(BitmapDescriptorFactory.defaultMarker(0)).draggable(true)
					.position(sourceLatLngForMe);
			options.title(getString(R.string.label_title_mymarker));
			if (myMarker == null) {
				myMarker = map.addMarker(options);
			} else {
				myMarker.setPosition(sourceLatLngForMe);
			}

			AppUtils.logInfo("camera map load move");
			AppUtils.logInfo("camera location client move");
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(sourceLatLngForMe).zoom(12).tilt(0).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same marker and camera steps as onMyLocationButtonClick, but it also starts the one-time
	 * delayed promo. Without a fix, neither runs.
	 */
	@Override
	public void onMapLoaded() {
		lastLocation = AppUtils.getLastLocation(ActiMap.this);
		if (lastLocation != null) {
			LatLng sourceLatLngForMe = new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude());
			MarkerOptions options = new MarkerOptions()
					.icon(BitmapDescriptorFactory.defaultMarker(0)).draggable(true)
					.position(sourceLatLngForMe);
			options.title(getString(R.string.label_title_mymarker));
			if (myMarker == null) {
				myMarker = map.addMarker(options);
			} else {
				myMarker.setPosition(sourceLatLngForMe);
			}

			AppUtils.logInfo("camera map load move");
			AppUtils.logInfo("camera location client move");
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(sourceLatLngForMe).zoom(12).tilt(0).build();
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			scheduleLocationPromo();
		}
	}

	/**
	 * Picks the landscape or portrait background for R.id.rootview, then looks up the ad views
	 * again and reapplies their setup.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.rootview).setBackgroundResource(
					R.drawable.home_land);

		} else {
			findViewById(R.id.rootview).setBackgroundResource(R.drawable.home);
		}

		mapView = findViewById(R.id.map);
		adView = (AdView) findViewById(R.id.adView);
		AppUtils.setupAdView(ActiMap.this, adView, mapView);

		adsSmall = (AdsSmall) findViewById(R.id.ads_small);
		closeAdButton = (Button) findViewById(R.id.ad_btn_close);
		AppUtils.showSmallAds(this, adsSmall, closeAdButton);
	}

	/**
	 * Destroys the banner ad and unbinds from the location service if a bind was made.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		if (serviceBound) {
			unbindService(serviceConnection);
		}
	}

	/**
	 * Pauses the banner ad along with the activity. The null check covers the case where onCreate
	 * skipped setup.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	/**
	 * Resumes the banner ad, which onPause paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

}
