/*
 * Loads a network image through Volley, either into an ImageView or only into Volley's cache.
 * with() creates a fetcher, load() and placeholder() set its state and return it, and into() or
 * preload() starts the request through the shared fetch step. into() shows the placeholder at once
 * and swaps in the decoded bitmap when the request succeeds. An empty or null url makes fetch
 * return before any request, so only the placeholder remains.
 */
package com.daldara.game.common.volley.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.daldara.game.common.RequestManager;

/**
 * 通过 Volley 加载网络图片；地址为空时只显示占位图
 */
public class ImageFetcher {

    private final Context context;
    private String url;
    private int placeholder;

    public static ImageFetcher with(Context context) {
        return new ImageFetcher(context);
    }

    private ImageFetcher(Context context) {
        this.context = context;
    }

    public ImageFetcher load(String url) {
        this.url = url;
        return this;
    }

    public ImageFetcher placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public void into(final ImageView view) {
        // The field defaults to 0 and 0 is never a valid resource id, so 0 means no placeholder
        // was set and the view is left as it is.
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        fetch(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 只下载到 Volley 的缓存，供下次启动使用
     */
    public void preload() {
        // The listener does nothing; the request exists only to fill Volley's cache.
        fetch(new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
            }
        });
    }

    private void fetch(Response.Listener<Bitmap> listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Max width and height of 0 decode the image at full size, and RGB_565 takes 2 bytes per
        // pixel. The error listener is null, so a failed download is dropped silently and into()
        // leaves the placeholder showing.
        RequestManager.getInstance(context).add(new ImageRequest(url, listener, 0, 0,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
    }
}
