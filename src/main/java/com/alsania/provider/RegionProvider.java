/*
 * Offers static lookups of provinces, cities and zones in the bundled region database. Each method
 * gets the RegionDbHelper singleton, opens the database through it and returns null if that fails.
 * It then builds a query from the int argument, maps columns by position into a domain object and
 * closes the cursor with ListUtils. The list methods return an empty list when nothing matches or
 * the cursor is null. The single lookups return a placeholder object when no row matches and keep
 * the last row when several do.
 */
package com.alsania.provider;

import android.database.Cursor;

import com.alsania.domain.City;
import com.alsania.domain.Province;
import com.alsania.domain.Zone;
import com.alsania.utils.ListUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RegionProvider {

	public static Province getProvince(int sort) {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}

		// Placeholder returned when no province has this ProSort.
		Province mProInfo = new Province("", 0, "");
		// The argument is an int, so only digits are added to the SQL; for example, sort 5 gives
		// "where ProSort = 5".
		String sql = "select * from T_Province where ProSort = " + sort;
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// "select *" relies on the table's first three columns being name, sort and
				// remark, the order getProvinces names explicitly.
				mProInfo = new Province(cursor.getString(0),
						cursor.getInt(1),
						cursor.getString(2));
			}
			cursor.moveToFirst();
		}

		ListUtils.closeCursor(cursor);
		return mProInfo;
	}

	public static List<Province> getProvinces() {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}

		List<Province> provinceInfos = new ArrayList<Province>();
		// Columns are listed by name here, so positions 0 to 2 match the Province constructor
		// regardless of table order.
		Cursor cursor = database.query("T_Province", new String[] {
				"ProName", "ProSort",
				"ProRemark" }, null, null,
				null, null, "ProSort asc");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				provinceInfos.add(new Province(cursor.getString(0),
						cursor.getInt(1),
						cursor.getString(2)));
			}
			cursor.moveToFirst();
		}
		ListUtils.closeCursor(cursor);
		Utils.log("********************provinceInfos.size()==**"
				+ provinceInfos.size());
		return provinceInfos;
	}

	public static List<City> getCities(int sort) {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}
		// Filters on ProID rather than ProSort, so the caller must pass the value held in that
		// column.
		String sql = "select * from T_City where ProID = " + sort;
		List<City> cityInfos = new ArrayList<City>();
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each City takes a String and two ints from the first three columns.
				cityInfos.add(new City(cursor.getString(0),
						cursor.getInt(1),
						cursor.getInt(2)));
			}
			cursor.moveToFirst();
		}
		ListUtils.closeCursor(cursor);
		Utils.log("********************cityInfos.size()==**" + cityInfos.size());
		return cityInfos;
	}

	public static City getCity(int sort) {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}
		String sql = "select * from T_City where CitySort = " + sort;
		// Returned unchanged when no city has this CitySort.
		City cityInfo = new City("", 0, 0);
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				cityInfo = new City(cursor.getString(0),
						cursor.getInt(1),
						cursor.getInt(2));
			}
			cursor.moveToFirst();
		}
		ListUtils.closeCursor(cursor);
		return cityInfo;
	}

	public static List<Zone> getZones(int sort) {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}
		// Filters on CityID, which the caller takes from a City it already holds.
		String sql = "select * from T_Zone where CityID = " + sort;
		List<Zone> zoneInfos = new ArrayList<Zone>();
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Zone reads int, String, int, unlike City's String, int, int column order.
				zoneInfos.add(new Zone(cursor.getInt(0),
						cursor.getString(1),
						cursor.getInt(2)));
			}
			cursor.moveToFirst();
		}
		ListUtils.closeCursor(cursor);
		Utils.log("********************zoneInfos.size()==**" + zoneInfos.size());
		return zoneInfos;
	}

	public static Zone getZone(int sort) {
		RegionDbHelper dbHelper = RegionDbHelper.getInstance();
		SqliteDatabaseProxy database = dbHelper.openDatabase();

		if (database == null) {
			return null;
		}
		String sql = "select * from T_Zone where ZoneID = " + sort;

		// Placeholder returned when no zone matches ZoneID.
		Zone zoneInfo = new Zone(0, "", 0);
		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				zoneInfo = new Zone(cursor.getInt(0),
						cursor.getString(1),
						cursor.getInt(2));
			}
			cursor.moveToFirst();
		}
		ListUtils.closeCursor(cursor);
		return zoneInfo;
	}

}
