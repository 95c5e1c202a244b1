package com.jalnoren.plugin.ninelogo.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalnoren.bean.WeMediaData;
import com.jalnoren.plugin.ninelogo.presenter.NineLogoPresenter;
import com.jalnoren.plugin.ninelogo.presenter.NineLogoPresenter2;
import com.jalnoren.plugin.ninelogo.view.NineLogoView;
import com.ralbetec.jalnoren.photograph.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The nine-logo screen: a grid of the recommended apps' logos; a tap opens the app's recommendation. */
public class NineLogoActivity extends Activity implements NineLogoView {

    private final List<WeMediaData> items = new ArrayList<>();
    private NineLogoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_logo_activity);
        GridView grid = findViewById(R.id.nine_logo_grid);
        grid.setAdapter(new LogoAdapter());
        grid.setOnItemClickListener((parent, view, position, id) ->
                presenter.loadWeMediaItem(this, items.get(position), position));
        presenter = new NineLogoPresenter2(this);
        presenter.initData();
    }

    @Override
    public void showWeMediaList(List<? extends WeMediaData> weMediaList) {
        items.clear();
        items.addAll(weMediaList);
        GridView grid = findViewById(R.id.nine_logo_grid);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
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
                    : (ImageView) getLayoutInflater().inflate(R.layout.nine_logo_item, parent, false);
            logo.setImageDrawable(null);
            try (InputStream in = getAssets().open(items.get(position).getLocalImagePath())) {
                logo.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                // no logo: the item keeps its placeholder background
            }
            return logo;
        }
    }
}
