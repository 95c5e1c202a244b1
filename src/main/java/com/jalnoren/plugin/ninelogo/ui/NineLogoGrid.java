/*
 * Shows the items as a three-column grid. The presenter is built with the grid and asked for data
 * in the constructor; it answers at once through showWeMediaList, which refills the adapter's
 * list. A tap hands the tapped item and its position back to the presenter. Each cell decodes its
 * logo from the app's assets on the UI thread while it is bound.
 */
package com.jalnoren.plugin.ninelogo.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalnoren.bean.WeMediaData;
import com.jalnoren.plugin.ninelogo.presenter.NineLogoPresenter;
import com.jalnoren.plugin.ninelogo.presenter.NineLogoPresenterImpl;
import com.jalnoren.plugin.ninelogo.view.NineLogoView;
import com.ralbetec.jalnoren.photograph.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The home screen's nine logos: the recommended apps' logos; a tap opens the app's recommendation. */
public class NineLogoGrid extends GridView implements NineLogoView {

    private final List<WeMediaData> items = new ArrayList<>();
    private final BaseAdapter adapter = new LogoAdapter();
    /**
     * Declared after items and adapter, so both exist when initData calls back into
     * showWeMediaList from the constructor.
     */
    private final NineLogoPresenter presenter = new NineLogoPresenterImpl(this);

    public NineLogoGrid(Context context) {
        super(context);
        setId(R.id.nine_logo_grid);
        setNumColumns(3);
        // 12 dp converted to pixels, for example 36 px at density 3.0, used for both spacings and
        // all four paddings.
        int spacing = (int) (12 * context.getResources().getDisplayMetrics().density);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) ->
                presenter.loadWeMediaItem(context, items.get(position), position));
        presenter.initData();
    }

    @Override
    public void showWeMediaList(List<? extends WeMediaData> weMediaList) {
        items.clear();
        // Refilled in place because the adapter reads this same final list; the notify call makes
        // the grid rebind its cells.
        items.addAll(weMediaList);
        adapter.notifyDataSetChanged();
    }

    private class LogoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView logo = convertView != null ? (ImageView) convertView
                    : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.nine_logo_item, parent, false);
            // A recycled cell is cleared first, so a failed decode does not leave the previous
            // item's logo in it.
            logo.setImageDrawable(null);
            // A null path or a missing asset throws and is caught below; try-with-resources closes
            // the stream either way.
            try (InputStream in = getContext().getAssets().open(items.get(position).getLocalImagePath())) {
                logo.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                // no logo: the item keeps its placeholder background
            }
            return logo;
        }
    }
}
