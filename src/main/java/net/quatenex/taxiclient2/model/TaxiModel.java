/*
 * Forwards taxi record reads and writes to TaxiDaoAdapter, creating a fresh adapter from the held
 * Context for each call. The model keeps no state beyond that Context, so calls need no particular
 * order.
 */
package net.quatenex.taxiclient2.model;

import android.content.Context;

import java.util.List;

import net.quatenex.taxiclient2.db.TaxiDaoAdapter;
import net.quatenex.taxiclient2.entity.Taxi;

public class TaxiModel {

	private final Context context;

	public TaxiModel(Context mContext) {
		context = mContext;
	}

	public List<Taxi> getAllTaxiOrderByLoginTime() {
		TaxiDaoAdapter taxiDaoAdapter = new TaxiDaoAdapter(context);
		List<Taxi> list = taxiDaoAdapter.getAllTaxiOrderByLoginTime();
		return list;
	}

	public void addTaxi(Taxi taxi) {
		TaxiDaoAdapter taxiDaoAdapter = new TaxiDaoAdapter(context);
		taxiDaoAdapter.addTaxi(taxi);
	}

	/**
	 * Both arguments pass unchanged to the adapter, which decides what gets updated.
	 */
	public void modifyTaxiLastLoginTime(int id, String passwordT) {
		TaxiDaoAdapter taxiDaoAdapter = new TaxiDaoAdapter(context);
		taxiDaoAdapter.modifyTaxiLastLoginTime(id, passwordT);
	}

	public Taxi getTaxi(int id) {
		TaxiDaoAdapter taxiDaoAdapter = new TaxiDaoAdapter(context);
		Taxi taxi = taxiDaoAdapter.getTaxi(id);
		return taxi;
	}

}
