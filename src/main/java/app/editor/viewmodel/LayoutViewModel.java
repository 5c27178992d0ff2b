/*
 * Loads one of four families of editor layouts from JSON asset files and publishes them through
 * LiveData. Each load method builds a fresh MutableLiveData, then starts an Observable on the
 * RxJava io scheduler that reads the asset into a string, takes its Layout array, parses each
 * entry with a family-specific parser and collects the non-null results into a
 * LayoutPageCollection keyed by item id. That collection is emitted once and a matching Consumer
 * callback posts it into the LiveData, which the method has already returned. Any failure before
 * the collection is built leaves the LiveData without a value.
 */
package app.editor.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.rxjava3.core.Observable;

import org.apache.commons.io.IOUtils;

import app.layout.LayoutPageItem;
import app.parser.ItemParser;
import app.shape2.LayoutPageCollection;

import layoutparse.ElementParser;

import poster.PosterHelper;
import poster.PosterLayout;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;


import splicing.SplicingLayout;


/**
 * Needs an Application because every loader reads assets through getApplication().
 */
public final class LayoutViewModel extends AndroidViewModel {
    public LayoutViewModel(Application application) {
        super(application);
    }

    /**
     * Poster layouts come from editor_poster. When chineseVersion is true the asset name carries a
     * _cn suffix, e.g. index 3 opens editor_poster/layout3_cn.json, otherwise
     * editor_poster/layout3.json.
     */
    @SuppressLint({"RestrictedApi", "CheckResult"})
    public final LiveData<LayoutPageCollection<PosterLayout>> loadPosterLayouts(final int layoutIndex, final boolean chineseVersion) {
        // Handed back to the caller before any reading happens; it only gets a value once the
        // background read succeeds.
        final MutableLiveData<LayoutPageCollection<PosterLayout>> livedata = new MutableLiveData<>();
        // Subscription happens immediately below and the returned Disposable is not kept, so the
        // read starts at call time and runs to its end regardless of the ViewModel's lifecycle.
        Observable.create(new ObservableOnSubscribe<LayoutPageCollection<PosterLayout>>() {
            @Override
            @SuppressLint("CheckResult")
            public final void subscribe(ObservableEmitter<LayoutPageCollection<PosterLayout>> emitter) {
                // Stays null unless every step below succeeds; only a non-null value is emitted.
                LayoutPageCollection poster;
                Context context = LayoutViewModel.this.getApplication();
                int i = layoutIndex;
                boolean cn = chineseVersion;
                AssetManager assets = context.getAssets();
                // A null AssetManager skips loading entirely and emits nothing.
                if (assets != null) {
                    try {
                        // assets.open throws IOException when no file exists for the index, caught
                        // below, so an out-of-range index yields no value.
                        InputStream open = assets.open(cn ? "editor_poster/layout" + i + "_cn.json" : "editor_poster/layout" + i + ".json");
                        // Holds the charset name passed to IOUtils first, then is overwritten with
                        // the file contents.
                        String str = "UTF-8";
                        try {
                            // Reads the whole stream, decoded as UTF-8.
                            str = IOUtils.toString(open, str);
                        } catch (NoClassDefFoundError unused) {
                            // commons-io missing at runtime: read the stream by hand
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // Copies the stream in 1024-byte chunks until read returns -1; e.g. a
                            // 2500-byte file takes reads of 1024, 1024 and 452, then -1.
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = open.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(bArr, 0, read);
                            }
                            // The no-argument toString() decodes with the platform default
                            // charset, not the explicit UTF-8 used on the IOUtils path.
                            str = byteArrayOutputStream.toString();
                        } finally {
                            // Runs after both the IOUtils path and the fallback, so the stream is
                            // closed before parsing, even when reading throws.
                            open.close();
                        }
                        // Only per-entry JSONExceptions are caught; a JSONException thrown here
                        // leaves subscribe, and Observable.create turns it into an error signal,
                        // which reaches RxJava's global error handler since only an onNext
                        // Consumer is attached.
                        JSONObject parseObject = JSON.parseObject(str);
                        if (parseObject != null) {
                            // A file whose top-level object has no Layout array yields no value.
                            JSONArray jSONArray = parseObject.getJSONArray("Layout");
                            if (jSONArray != null) {
                                // Built before the loop, so an empty Layout array still produces
                                // an empty, non-null collection that is emitted.
                                LayoutPageCollection layoutPageCollection = new LayoutPageCollection();
                                int size = jSONArray.size();
                                // Each entry is parsed in its own try, so a bad entry is logged
                                // and skipped while later ones still load; e.g. five entries with
                                // the third throwing give a collection of four.
                                for (int i2 = 0; i2 < size; i2++) {
                                    try {
                                        PosterLayout item = PosterHelper.parseLayout(jSONArray.getJSONObject(i2));
                                        // Entries the parser returns null for are dropped without
                                        // logging; the rest are keyed by their id.
                                        if (item != null) {
                                            layoutPageCollection.put(item.id, item);
                                        }
                                    } catch (JSONException e) {
                                        // Logged under the PosterHelper tag, after which the loop
                                        // moves to the next index.
                                        Log.e("PosterHelper", e.getMessage());
                                    }
                                }
                                poster = layoutPageCollection;
                            } else {
                                poster = null;
                            }
                        } else {
                            poster = null;
                        }
                    } catch (IOException e2) {
                        // Covers a missing asset and failures while reading or closing; the stack
                        // trace is printed and nothing is emitted.
                        e2.printStackTrace();
                        poster = null;
                    }
                } else {
                    poster = null;
                }
                // Emits at most one collection and never calls onComplete or onError itself, so
                // subscribers get this one value or nothing.
                if (poster != null) {
                    emitter.onNext(poster);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new PosterLayoutCallback(livedata));
        // Returned immediately, usually before the asset is read, so observers see the value later
        // or, on failure, never.
        return livedata;
    }

    /**
     * Same flow as loadPosterLayouts for editor_layouts, e.g. index 3 opens
     * editor_layouts/layout3.json. Entries go through LayoutHelper.parseLayout and errors are
     * logged under "LayoutHelper".
     */
    @SuppressLint("RestrictedApi")
    public final LiveData<LayoutPageCollection<shape.ShapeLayout>> loadLayouts(final int layoutIndex) {
        final MutableLiveData<LayoutPageCollection<shape.ShapeLayout>> livedata = new MutableLiveData<LayoutPageCollection<shape.ShapeLayout>>();
        Observable.create(new ObservableOnSubscribe<LayoutPageCollection<shape.ShapeLayout>>() {
            @Override
            public final void subscribe(ObservableEmitter<LayoutPageCollection<shape.ShapeLayout>> emitter) {
                LayoutPageCollection sparseItemMap;
                Context context = LayoutViewModel.this.getApplication();
                int i = layoutIndex;
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    try {
                        // There is no language variant here; a missing file ends in the
                        // IOException branch with no value.
                        InputStream open = assets.open("editor_layouts/layout" + i + ".json");
                        String str = "UTF-8";
                        try {
                            str = IOUtils.toString(open, str);
                        } catch (NoClassDefFoundError unused) {
                            // commons-io missing at runtime: read the stream by hand
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = open.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(bArr, 0, read);
                            }
                            str = byteArrayOutputStream.toString();
                        } finally {
                            open.close();
                        }
                        JSONObject parseObject = JSON.parseObject(str);
                        if (parseObject != null) {
                            JSONArray jSONArray = parseObject.getJSONArray("Layout");
                            if (jSONArray != null) {
                                // Created fresh on each call; an empty array still yields an empty
                                // collection that is emitted.
                                LayoutPageCollection layoutPageCollection = new LayoutPageCollection();
                                int size = jSONArray.size();
                                for (int i2 = 0; i2 < size; i2++) {
                                    try {
                                        shape.ShapeLayout item = shape.LayoutHelper.parseLayout(jSONArray.getJSONObject(i2));
                                        if (item != null) {
                                            // Items are keyed by shape.ShapeLayout.id; a null
                                            // parser result is not stored.
                                            layoutPageCollection.put(item.id, item);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("LayoutHelper", e.getMessage());
                                    }
                                }
                                sparseItemMap = layoutPageCollection;
                            } else {
                                sparseItemMap = null;
                            }
                        } else {
                            sparseItemMap = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        sparseItemMap = null;
                    }
                } else {
                    sparseItemMap = null;
                }
                // A null result, from any failed step above, emits nothing.
                if (sparseItemMap != null) {
                    emitter.onNext(sparseItemMap);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new FreeLayoutCallback(livedata));
        // A new LiveData per call; calling again rereads and reparses the asset.
        return livedata;
    }

    /**
     * Loads editor_splicing/layout<index>.json on an io thread, e.g. index 2 opens
     * editor_splicing/layout2.json, turns each Layout entry into a SplicingLayout with
     * ElementParser.parseSplicingLayout and posts the collection through SplicingLayoutCallback;
     * there is no language variant.
     */
    @SuppressLint({"RestrictedApi", "CheckResult"})
    public final LiveData<LayoutPageCollection<SplicingLayout>> loadSplicingLayouts(final int layoutIndex) {
        final MutableLiveData<LayoutPageCollection<SplicingLayout>> livedata = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<LayoutPageCollection<SplicingLayout>>() {
            @Override
            @SuppressLint("CheckResult")
            public final void subscribe(ObservableEmitter<LayoutPageCollection<SplicingLayout>> emitter) {
                LayoutPageCollection sparseItemMap;
                // Declared without a value because both the IOUtils call and the fallback assign
                // it before use; the charset is passed to IOUtils as a literal.
                String str;
                Context context = LayoutViewModel.this.getApplication();
                int i = layoutIndex;
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    try {
                        InputStream open = assets.open("editor_splicing/layout" + i + ".json");
                        try {
                            str = IOUtils.toString(open, "UTF-8");
                        } catch (NoClassDefFoundError unused) {
                            // commons-io missing at runtime: read the stream by hand
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = open.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(bArr, 0, read);
                            }
                            str = byteArrayOutputStream.toString();
                        } finally {
                            open.close();
                        }
                        JSONObject parseObject = JSON.parseObject(str);
                        if (parseObject != null) {
                            JSONArray jSONArray = parseObject.getJSONArray("Layout");
                            if (jSONArray != null) {
                                LayoutPageCollection layoutPageCollection = new LayoutPageCollection();
                                int size = jSONArray.size();
                                for (int i2 = 0; i2 < size; i2++) {
                                    try {
                                        SplicingLayout item = ElementParser.parseSplicingLayout(jSONArray.getJSONObject(i2));
                                        if (item != null) {
                                            // Keyed by SplicingLayout.id; null parser results are
                                            // not stored.
                                            layoutPageCollection.put(item.id, item);
                                        }
                                    } catch (JSONException e) {
                                        // Per-entry failures are logged under SplicingHelper and
                                        // skipped.
                                        Log.e("SplicingHelper", e.getMessage());
                                    }
                                }
                                sparseItemMap = layoutPageCollection;
                            } else {
                                sparseItemMap = null;
                            }
                        } else {
                            sparseItemMap = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        sparseItemMap = null;
                    }
                } else {
                    sparseItemMap = null;
                }
                if (sparseItemMap != null) {
                    emitter.onNext(sparseItemMap);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new SplicingLayoutCallback(livedata));
        return livedata;
    }

    /**
     * Loads editor_free/layout<index>.json on an io thread, e.g. index 0 opens
     * editor_free/layout0.json, turns each Layout entry into a LayoutPageItem with
     * ItemParser.parseFreeLayout and posts the collection through LayoutCallback.
     */
    @SuppressLint("RestrictedApi")
    public final LiveData<LayoutPageCollection<LayoutPageItem>> loadFreeLayouts(final int layoutIndex) {
        final MutableLiveData<LayoutPageCollection<LayoutPageItem>> livedata = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<LayoutPageCollection<LayoutPageItem>>() {
            @Override
            public final void subscribe(ObservableEmitter<LayoutPageCollection<LayoutPageItem>> emitter) {
                LayoutPageCollection sparseItemMap;
                Context context = LayoutViewModel.this.getApplication();
                int i = layoutIndex;
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    try {
                        // No language variant; an index with no asset file ends in the IOException
                        // branch and the LiveData never gets a value.
                        InputStream open = assets.open("editor_free/layout" + i + ".json");
                        String str = "UTF-8";
                        try {
                            str = IOUtils.toString(open, str);
                        } catch (NoClassDefFoundError unused) {
                            // commons-io missing at runtime: read the stream by hand
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] bArr = new byte[1024];
                            while (true) {
                                int read = open.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(bArr, 0, read);
                            }
                            str = byteArrayOutputStream.toString();
                        } finally {
                            open.close();
                        }
                        JSONObject parseObject = JSON.parseObject(str);
                        if (parseObject != null) {
                            JSONArray jSONArray = parseObject.getJSONArray("Layout");
                            if (jSONArray != null) {
                                LayoutPageCollection layoutPageCollection = new LayoutPageCollection();
                                int size = jSONArray.size();
                                for (int i2 = 0; i2 < size; i2++) {
                                    try {
                                        // When ItemParser.parseFreeLayout returns null the entry
                                        // is skipped rather than stored.
                                        LayoutPageItem item = ItemParser.parseFreeLayout(jSONArray.getJSONObject(i2));
                                        if (item != null) {
                                            layoutPageCollection.put(item.id, item);
                                        }
                                    } catch (JSONException e) {
                                        // Logged under FreeHelper; parsing continues with the next
                                        // entry.
                                        Log.e("FreeHelper", e.getMessage());
                                    }
                                }
                                sparseItemMap = layoutPageCollection;
                            } else {
                                sparseItemMap = null;
                            }
                        } else {
                            sparseItemMap = null;
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        sparseItemMap = null;
                    }
                } else {
                    sparseItemMap = null;
                }
                // Nothing is emitted for a null result, so through this LiveData alone a failed
                // load looks the same as one still running.
                if (sparseItemMap != null) {
                    emitter.onNext(sparseItemMap);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new LayoutCallback(livedata));
        // Each call returns a separate LiveData and repeats the full read and parse instead of
        // reusing an earlier result.
        return livedata;
    }
}
