/*
 * Reuses DicListActivity for one table by filling in its extras.
 */
package com.braroria.vehicle.activity;

import android.os.Bundle;

import com.braroria.utils.MyConstant;

/**
 * 车辆类型选择: the dictionary list of dic.db3's T_CarType; a tap returns RESULT_OK with "value" =
 * "code name".
 */
public class CarTypeActivity extends DicListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which reads both extras from this same intent.
		getIntent().putExtra("title", "车辆类型").putExtra("table", MyConstant.DIC_CAR_TYPE);
		super.onCreate(savedInstanceState);
	}
}
