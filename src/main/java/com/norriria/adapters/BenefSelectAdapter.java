/*
 * A list adapter that shows each object in a JSON array as a two-line row, with no copy of the
 * data. The rows come from the array's positions.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row for each beneficiary of the array: its DisplayName over its AcNo.
 */
public class BenefSelectAdapter extends BaseAdapter {

    Context context;
    JSONArray benefArray;
    String ip, appKey, macID;

    public BenefSelectAdapter(Context context, JSONArray benefArray, String ip, String appKey, String macID) {
        this.context = context;
        this.benefArray = benefArray;
        this.ip = ip;
        this.appKey = appKey;
        this.macID = macID;
    }

    @Override
    public int getCount() {
        // The row count follows the array's current length.
        return benefArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for a position that holds no object.
        return benefArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so IDs are not stable if the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is; only the two texts below are reset.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // optString gives an empty string for a missing key, so such a row shows blank text.
        JSONObject benef = benefArray.optJSONObject(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(benef.optString("DisplayName"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(benef.optString("AcNo"));
        return convertView;
    }
}
