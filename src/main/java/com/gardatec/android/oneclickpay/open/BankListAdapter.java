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

/**
 * Lists bank entries held as JSONObjects; each row shows a name and an icon loaded by image_id.
 */
public class BankListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public BankListAdapter(Context context2, List list) {
        this.context = context2;
        this.inflater = LayoutInflater.from(context2);
        this.items = list;
    }

    public int getCount() {
        // A null list shows as empty.
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int i) {
        // Returns the position, not the JSON entry, so click handlers read their own lists.
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        String substring;
        BankItemHolder bankItemHolder;
        if (view == null) {
            // Rows are inflated once and then reused; the holder in the tag saves repeated
            // findViewById calls.
            view = this.inflater.inflate(ResourceUtil.getLayoutId(this.context, "com_gardatec_android_base_list_item"), (ViewGroup) null);
            bankItemHolder = new BankItemHolder(this);
            bankItemHolder.icon = (ImageView) view.findViewById(ResourceUtil.getId(this.context, "tenpay_list_icon"));
            bankItemHolder.text = (TextView) view.findViewById(ResourceUtil.getId(this.context, "tenpay_list_text"));
            view.setTag(bankItemHolder);
        } else {
            bankItemHolder = (BankItemHolder) view.getTag();
        }
        JSONObject jSONObject = (JSONObject) this.items.get(i);
        if (jSONObject != null) {
            String optString = jSONObject.optString("name");
            // Only text before the first hyphen is shown, e.g. "ABC-Credit" shows "ABC"; a leading
            // or missing hyphen keeps the whole name.
            int indexOf = optString.indexOf("-");
            if (indexOf > 0) {
                substring = optString.substring(0, indexOf);
            } else {
                substring = optString;
            }
            bankItemHolder.text.setText(substring);
            ImageCache.getInstance(this.context).load(jSONObject.optString("image_id"), bankItemHolder.icon);
        }
        return view;
    }
}
