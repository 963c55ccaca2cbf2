/*
 * Adapter that shows a list of bank JSON objects as rows with an icon and a short name. It reuses
 * recycled row views through a holder kept in the view's tag, and loads each icon through the
 * shared image cache by the bank's image_id.
 */
package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.android.oneclickpay.open.image.ImageCache;
import com.gardatec.android.oneclickpay.open.image.ResourceUtil;

import java.util.List;

import org.json.JSONObject;

public class BankListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public BankListAdapter(Context context, List banks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = banks;
    }

    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of throwing.
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int position) {
        // Returns the position, not the bank; callers read the bank from their own list by index,
        // as the click listeners do.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        String label;
        BankItemHolder bankItemHolder;
        // The first use of a row inflates the layout and stores its views in a holder; a recycled
        // row takes the holder from its tag instead.
        if (view == null) {
            view = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "com_gardatec_android_base_list_item"), null);
            bankItemHolder = new BankItemHolder(this);
            bankItemHolder.icon = (ImageView) view.findViewById(ResourceUtil.getId(this.context, "tenpay_list_icon"));
            bankItemHolder.text = (TextView) view.findViewById(ResourceUtil.getId(this.context, "tenpay_list_text"));
            view.setTag(bankItemHolder);
        } else {
            bankItemHolder = (BankItemHolder) view.getTag();
        }
        // Each item must be a JSONObject or null, or this cast throws.
        JSONObject bank = (JSONObject) this.items.get(position);
        if (bank != null) {
            String name = bank.optString("name");
            // The label keeps only the text before the first hyphen, so "Bank-Debit" gives "Bank";
            // with no hyphen, or one at index 0, the whole name is kept.
            int hyphen = name.indexOf("-");
            if (hyphen > 0) {
                label = name.substring(0, hyphen);
            } else {
                label = name;
            }
            bankItemHolder.text.setText(label);
            ImageCache.getInstance(this.context).load(bank.optString("image_id"), bankItemHolder.icon);
        }
        return view;
    }
}
