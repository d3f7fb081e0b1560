// Stand-in for the Baidu map SDK: offline city maps. The catalogue is the file
// baidu-offline-cities.tsv on the classpath; a started download advances one step per tick of a
// main-looper Handler until it is done, one city at a time, and the progress of each city is kept
// in the app's preferences.
package com.baidu.mapapi.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MKOfflineMap {
	private static final String CATALOGUE = "baidu-offline-cities.tsv";
	private static final int TYPE_DOWNLOAD_UPDATE = 0;
	private static final int STEP_PERCENT = 5;
	private static final long TICK_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MKOLSearchRecord> catalogue = new ArrayList<MKOLSearchRecord>();
	private final Map<Integer, MKOLUpdateElement> elements = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener listener;
	private SharedPreferences progress;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			MKOLUpdateElement e = downloading();
			if (e == null) {
				return;
			}
			e.ratio = Math.min(100, e.ratio + STEP_PERCENT);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
				startNextWaiting();
			}
			save(e);
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
			}
			if (downloading() != null) {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		readCatalogue();
		progress = controller.mapView.getContext().getSharedPreferences("baidu_offline_maps",
				Context.MODE_PRIVATE);
		for (MKOLSearchRecord r : catalogue) {
			int ratio = progress.getInt(String.valueOf(r.cityID), -1);
			if (ratio >= 0) {
				MKOLUpdateElement e = element(r);
				e.ratio = ratio;
				e.status = ratio == 100 ? MKOLUpdateElement.FINISHED : MKOLUpdateElement.PAUSED;
			}
		}
		return true;
	}

	private void readCatalogue() {
		catalogue.clear();
		InputStream in = MKOfflineMap.class.getClassLoader().getResourceAsStream(CATALOGUE);
		if (in == null) {
			Log.e("MKOfflineMap", CATALOGUE + " not found");
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(f[0].trim());
				r.cityName = f[1].trim();
				r.size = Integer.parseInt(f[2].trim());
				catalogue.add(r);
			}
		} catch (IOException e) {
			Log.e("MKOfflineMap", "reading " + CATALOGUE, e);
		}
	}

	/** Packages put on the storage by hand; this stand-in finds none. */
	public int scan() {
		return 0;
	}

	public void destroy() {
		handler.removeCallbacks(tick);
		listener = null;
	}

	public List<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>(catalogue);
	}

	/** Cities named exactly so; failing that, those whose name contains the other (杭州 / 杭州市). */
	public List<MKOLSearchRecord> searchCity(String name) {
		List<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		if (name == null || name.isEmpty()) {
			return found;
		}
		for (MKOLSearchRecord r : catalogue) {
			if (r.cityName.equals(name)) {
				found.add(r);
			}
		}
		if (found.isEmpty()) {
			for (MKOLSearchRecord r : catalogue) {
				if (r.cityName.contains(name) || name.contains(r.cityName)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return elements.get(cityID);
	}

	public List<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(elements.values());
	}

	public boolean start(int cityID) {
		MKOLSearchRecord record = null;
		for (MKOLSearchRecord r : catalogue) {
			if (r.cityID == cityID) {
				record = r;
			}
		}
		if (record == null) {
			return false;
		}
		MKOLUpdateElement e = element(record);
		if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING) {
			return false;
		}
		e.status = downloading() == null ? MKOLUpdateElement.DOWNLOADING : MKOLUpdateElement.WAITING;
		save(e);
		schedule();
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = elements.get(cityID);
		if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING)) {
			return false;
		}
		e.status = MKOLUpdateElement.PAUSED;
		startNextWaiting();
		schedule();
		return true;
	}

	public boolean remove(int cityID) {
		if (elements.remove(cityID) == null) {
			return false;
		}
		progress.edit().remove(String.valueOf(cityID)).apply();
		startNextWaiting();
		schedule();
		return true;
	}

	private MKOLUpdateElement element(MKOLSearchRecord r) {
		MKOLUpdateElement e = elements.get(r.cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = r.cityID;
			e.cityName = r.cityName;
			e.serversize = r.size;
			elements.put(r.cityID, e);
		}
		return e;
	}

	private MKOLUpdateElement downloading() {
		for (MKOLUpdateElement e : elements.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				return e;
			}
		}
		return null;
	}

	private void startNextWaiting() {
		if (downloading() != null) {
			return;
		}
		for (MKOLUpdateElement e : elements.values()) {
			if (e.status == MKOLUpdateElement.WAITING) {
				e.status = MKOLUpdateElement.DOWNLOADING;
				return;
			}
		}
	}

	private void schedule() {
		handler.removeCallbacks(tick);
		if (downloading() != null) {
			handler.postDelayed(tick, TICK_MS);
		}
	}

	private void save(MKOLUpdateElement e) {
		progress.edit().putInt(String.valueOf(e.cityID), e.ratio).apply();
	}
}
