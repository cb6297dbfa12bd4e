/*
 * Lists the group's restaurants, sorted by MobileGroupRestaurant's own ordering, from a copy of
 * Global.getInstance().mobileGroupRestaurants. Tapping an enabled one stores it as the selected
 * restaurant and requests its full menu through RestService.get_all_data. The parsed categories
 * replace Global's mainCategories, and ItemOrderingActivity opens when there is at least one.
 * Failed or empty responses show a message instead.
 */
package com.mirilix.timbreplus.mobileloyalty.android.orderingActivities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.mirilix.timbreplus.mobileloyalty.android.R;
import com.mirilix.timbreplus.mobileloyalty.android.adapter.RestaurantAdapter;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.models.MobileGroupRestaurant;
import com.mirilix.timbreplus.mobileloyalty.android.models.entity.MainCategory;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;
import com.mirilix.timbreplus.mobileloyalty.android.rest.models.PullAllDataRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VenueSelectionActivity extends AppCompatActivity {
	private ListView lv_restaurant = null;
	private RestaurantAdapter restaurantAdapter = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_seleciton);
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Select Venue");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The list is copied so sorting does not reorder the global list, and positions from the
		// adapter index this sorted copy.
		final List<MobileGroupRestaurant> restaurantList = new ArrayList<>(Global.getInstance().mobileGroupRestaurants);
		Collections.sort(restaurantList);

		lv_restaurant = (ListView) findViewById(R.id.lv_restaurant);
		restaurantAdapter = new RestaurantAdapter(this, restaurantList);
		restaurantAdapter.SetOnSetHolderClickListener(new RestaurantAdapter.HolderClickListener() {
			@Override
			public void onHolderClick(Drawable drawable, int[] start_location, int pos) {
				MobileGroupRestaurant mobileGroupRestaurant = restaurantList.get(pos);
				// A restaurant with enabled 0 ignores taps.
				if (mobileGroupRestaurant.enabled == 0) {
					return;
				}
				// The selection is stored before the request, so it stays set even if the request
				// fails.
				Global.getInstance().currentSelectedRestaurant = mobileGroupRestaurant;
				PullAllDataRequest pullAllDataRequest = new PullAllDataRequest();
				pullAllDataRequest.restaurantID = String.valueOf(mobileGroupRestaurant.restaurantID);
				pullAllDataRequest.product = "5";
				pullAllDataRequest.checksum = "test";
				getAllData(pullAllDataRequest);
			}
		});
		lv_restaurant.setAdapter(restaurantAdapter);
	}

	private void getAllData(PullAllDataRequest getAllDataModel) {
		// The spinner stays up until one of the two callbacks closes it.
		Helper.showLoadingSpinner(VenueSelectionActivity.this, "Please wait...");
		RestService.get_all_data(getAllDataModel, new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				Helper.closeLoadingSpinner();
				if (!response.isSuccessful()) {
					Helper.showMessageOK(VenueSelectionActivity.this, "Unable to retrieve data.", null);
					Helper.closeLoadingSpinner();
					return;
				}
				JsonObject jsonObject = response.body();
				// The body must hold a "categories" array; each element is parsed into one
				// MainCategory.
				JsonArray array_main_category = jsonObject.getAsJsonArray("categories");
				List<MainCategory> mainCategories = new ArrayList<>(array_main_category.size());
				if (array_main_category.size() != 0) {
					for (int i = 0; i < array_main_category.size(); i++) {
						jsonObject = array_main_category.get(i).getAsJsonObject();
						mainCategories.add(new MainCategory(jsonObject));
					}
				}
				// The global menu is replaced even when empty, so the previous venue's categories
				// are cleared.
				Global.getInstance().mainCategories = mainCategories;
				if (mainCategories.size() != 0) {
					Intent itemOrderingIntent = new Intent(VenueSelectionActivity.this, ItemOrderingActivity.class);
					startActivity(itemOrderingIntent);
				} else
					Helper.showMessageOK(VenueSelectionActivity.this, "No data found in this restaurant", null);
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				Helper.closeLoadingSpinner();
				Helper.showMessageOK(VenueSelectionActivity.this, "Unable to retrieve restaurants. Please try again later.", null);
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		// Up navigation just closes this screen.
		return false;
	}
}
