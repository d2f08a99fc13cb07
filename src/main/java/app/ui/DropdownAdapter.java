/*
 * Adapter that shows each list item as HTML text in a single row layout, with an optional drawable
 * icon found by name. The spinner's closed view and its dropdown rows both go through
 * createOrReuseView, so they look the same. Icons are used only after a caller assigns iconNames.
 * Until then, the row's icon view is hidden.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.priravik.compassandbarometer.R;

public final class DropdownAdapter extends ArrayAdapter {

    public final Context context;
    public final int layoutId;
    public final List items;
    /**
     * Null until a caller assigns it. When it is set, it is indexed by the same position as items.
     */
    public List iconNames;
    public final LayoutInflater inflater;

    public DropdownAdapter(Context context, List items) {
        super(context, R.layout.dropdown_list, items);
        this.context = context;
        this.items = items;
        this.layoutId = R.layout.dropdown_list;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.inflater = inflater;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createOrReuseView(position, convertView, parent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return createOrReuseView(position, convertView, parent);
    }

    /**
     * Reuses convertView when given. Otherwise it inflates without attaching, because the parent
     * adds the returned view itself.
     */
    public final View createOrReuseView(int position, View convertView, ViewGroup parent) {
        View view;
        List items = this.items;
        if (convertView == null) {
            view = this.inflater.inflate(this.layoutId, parent, false);
        } else {
            view = convertView;
        }
        TextView text = (TextView) view.findViewById(R.id.item_text);
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        try {
            // Clears the typeface each time, since a reused row may carry a style set elsewhere.
            text.setTypeface(null, 0);
            String str = (String) items.get(position);
            text.setText(Html.fromHtml(str, 63));
        } catch (Exception e) {
            e.printStackTrace();
            String str2 = (String) items.get(0);
            text.setText(Html.fromHtml(str2, 63));
        }
        List names = this.iconNames;
        if (names != null) {
            if (!((Collection) names).isEmpty()) {
                List iconList = this.iconNames;
                if (iconList != null) {
                    Resources resources = this.context.getResources();
                    String packageName = this.context.getPackageName();
                    // The name at this position is looked up as a drawable in the app's package,
                    // and getIdentifier gives 0 when nothing matches. This lookup is outside the
                    // try, so iconNames must have an entry for every position shown.
                    int identifier = resources.getIdentifier((String) iconList.get(position), "drawable", packageName);
                    try {
                        icon.setImageResource(identifier);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return view;
                }

                return view;
            }
        }

        // Reached only when iconNames is null or empty. Visibility 8 is set on the icon view.
        if (icon != null) {
            icon.setVisibility(8);
        }
        return view;
    }

}
