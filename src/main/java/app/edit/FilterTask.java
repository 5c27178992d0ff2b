/*
 * Describes one image-filter job: an image Uri or Bitmap, size limits, flags, an ordered list of
 * FilterParameters presets and a callback for the EditItem result. The preview factory builds a
 * process-type-2 task from a preset list, and applyPresetJson can instead fill that list from a
 * JSON object holding a PRESET array. setBitmap either borrows a bitmap or copies and owns it, and
 * cancel detaches the callback. equals treats two tasks as equal when they target the same Uri and
 * process type with the very same preset objects. serialize writes the type and presets back out
 * as JSON.
 */
package app.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.JsonWriter;

import app.editor.EditSession;
import app.editor.EditItem;
import app.filter.CurveSettings;
import app.filter.FilterParameters;
import app.filter.base.FilterEffect;
import app.task.Task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FilterTask extends Task<DeserializeContext, EditItem, FilterTask> {
    public Uri imageUri;
    public Bitmap bitmap;

    /**
     * These defaults (disabled, strength 1, a 1920 by 1920 limit, not flipped, not locked) hold
     * until a caller changes them; of these, preview sets only flipped.
     */
    public boolean enabled = false;
    public float strength = 1f;
    public int maxWidth = 1920;
    public int maxHeight = 1920;
    public boolean flipped = false;
    public boolean locked = false;
    /**
     * Set on a queued task when an equal one is queued after it: the executor passes it over.
     */
    public boolean skip = false;
    /**
     * Queued after an equal task, lets that one run all the same.
     */
    public boolean restart = false;
    /**
     * Fixed at construction. applyPresetJson acts only when it is 2, the value preview uses, and
     * both equals and serialize take it into account.
     */
    public final int processType;

    /**
     * Owned by the task: setPresets copies the elements in, so later changes to the caller's list
     * do not reach it, though the FilterParameters objects themselves are shared.
     */
    public final ArrayList<FilterParameters> presets = new ArrayList<>();
    /**
     * Filled only through setInputs, which replaces the contents the same way setPresets does; the
     * list object itself is never replaced.
     */
    public final ArrayList<EditSession> inputs;

    /**
     * Creates an empty task: imageUri, bitmap and callback start null and both lists start empty
     * until they are set.
     */
    public FilterTask(DeserializeContext type, int processType) {
        super(type);
        new ArrayList<>();
        this.inputs = new ArrayList<>();
        this.processType = processType;
    }

    /**
     * A preview (type 2) of the image with the given filters, its result going to callback.
     */
    public static FilterTask preview(Uri imageUri, List<FilterParameters> presets, boolean flipped,
                                     TaskCallback<EditItem> callback) {
        // Typed Preview, so EditController.dispatch routes it to the processor registered for that
        // type.
        FilterTask task = new FilterTask(DeserializeContext.Preview, 2);
        task.imageUri = imageUri;
        task.flipped = flipped;
        // The presets are copied, so the caller may reuse or clear its list after this returns.
        task.setPresets(presets);
        task.callback = callback;
        return task;
    }

    /**
     * Replaces the presets with those read from the PRESET array and returns this for chaining.
     * Tasks whose processType is not 2, and objects with no PRESET array, come back unchanged; a
     * PRESET array that is present but empty clears the presets.
     */
    public final FilterTask applyPresetJson(JSONObject jsonObject) {
        if (this.processType == 2) {
            JSONArray filtersJson = jsonObject.getJSONArray("PRESET");
            if (filtersJson != null) {
                int filterCount = filtersJson.size();
                List<FilterParameters> filters = new ArrayList<>();
                for (int j = 0; j < filterCount; j++) {
                    // Each element must be an object holding a PARAMETER object, and only
                    // PARAMETER feeds the new FilterParameters.
                    JSONObject filterJson = filtersJson.getJSONObject(j);
                    filterJson.getString("FILTER");
                    JSONObject filterPresetObj = filterJson.getJSONObject("PARAMETER");
                    FilterParameters filtersParameter = new FilterParameters();
                    // fastjson's getLongValue gives 0 when filterId is missing, and that 0 then
                    // goes through the same matching as any other id.
                    long filterId = filterPresetObj.getLongValue("filterId");
                    // Tests the id against each known filter type in turn and keeps the first
                    // match. An id that matches none ends as ORIGINAL, the same result as an id
                    // equal to ORIGINAL's.
                    FilterEffect.FilterType filterType = FilterEffect.FilterType.ORIGINAL;
                    if (filterId == filterType.getId()) {
                    } else {
                        // Each else branch loads the next candidate before comparing, so
                        // filterType always holds the last type tried; the empty then branches are
                        // what end the search.
                        filterType = FilterEffect.FilterType.SHARPEN;
                        if (filterId == filterType.getId()) {
                        } else {
                            filterType = FilterEffect.FilterType.CONTRAST;
                            if (filterId == filterType.getId()) {
                            } else {
                                filterType = FilterEffect.FilterType.VIVIDNESS;
                                if (filterId == filterType.getId()) {
                                } else {
                                    filterType = FilterEffect.FilterType.BRIGHTNESS;
                                    if (filterId == filterType.getId()) {
                                    } else {
                                        filterType = FilterEffect.FilterType.SATURATION;
                                        if (filterId == filterType.getId()) {
                                        } else {
                                            filterType = FilterEffect.FilterType.SHADOWS;
                                            if (filterId == filterType.getId()) {
                                            } else {
                                                filterType = FilterEffect.FilterType.EXPOSURE;
                                                if (filterId == filterType.getId()) {
                                                } else {
                                                    filterType = FilterEffect.FilterType.HUE;
                                                    if (filterId == filterType.getId()) {
                                                    } else {
                                                        filterType = FilterEffect.FilterType.BLACK_WHITE;
                                                        if (filterId == filterType.getId()) {
                                                        } else {
                                                            filterType = FilterEffect.FilterType.TEMPERATURE;
                                                            if (filterId == filterType.getId()) {
                                                            } else {
                                                                filterType = FilterEffect.FilterType.HIGH_LIGHT_AND_SHADOW;
                                                                if (filterId == filterType.getId()) {
                                                                } else {
                                                                    filterType = FilterEffect.FilterType.BLUR;
                                                                    if (filterId == filterType.getId()) {
                                                                    } else {
                                                                        filterType = FilterEffect.FilterType.GRAIN;
                                                                        if (filterId == filterType.getId()) {
                                                                        } else {
                                                                            filterType = FilterEffect.FilterType.LUT;
                                                                            if (filterId == filterType.getId()) {
                                                                            } else {
                                                                                filterType = FilterEffect.FilterType.SKETCH;
                                                                                if (filterId == filterType.getId()) {
                                                                                } else {
                                                                                    filterType = FilterEffect.FilterType.FOGGED;
                                                                                    if (filterId == filterType.getId()) {
                                                                                    } else {
                                                                                        filterType = FilterEffect.FilterType.LEN_BLUR;
                                                                                        if (filterId == filterType.getId()) {
                                                                                        } else {
                                                                                            filterType = FilterEffect.FilterType.SKIN_SMOOTH;
                                                                                            if (filterId == filterType.getId()) {
                                                                                            } else {
                                                                                                filterType = FilterEffect.FilterType.SKIN_ROSY;
                                                                                                if (filterId == filterType.getId()) {
                                                                                                } else {
                                                                                                    filterType = FilterEffect.FilterType.VIGNETTE;
                                                                                                    if (filterId == filterType.getId()) {
                                                                                                    } else {
                                                                                                        filterType = FilterEffect.FilterType.W_BALANCE;
                                                                                                        if (filterId == filterType.getId()) {
                                                                                                        } else {
                                                                                                            filterType = FilterEffect.FilterType.CURVES;
                                                                                                            if (filterId == filterType.getId()) {
                                                                                                            } else {
                                                                                                                filterType = FilterEffect.FilterType.MOSAIC;
                                                                                                                if (filterId == filterType.getId()) {
                                                                                                                } else {
                                                                                                                    filterType = FilterEffect.FilterType.SKIN_WHITEN;
                                                                                                                    // Last candidate: if SKIN_WHITEN's id does not match
                                                                                                                    // either, the type falls back to ORIGINAL rather
                                                                                                                    // than staying SKIN_WHITEN.
                                                                                                                    if (filterId != filterType.getId()) {
                                                                                                                        filterType = FilterEffect.FilterType.ORIGINAL;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    ;
                    // Every numeric and boolean field below reads as 0 or false when its key is
                    // absent, because the fastjson get...Value accessors return primitive defaults
                    // for missing keys.
                    filtersParameter.setFilterId(filterType);
                    filtersParameter.setIntensity(filterPresetObj.getFloatValue("intensity"));
                    filtersParameter.setMaxValue(filterPresetObj.getFloatValue("maxValue"));
                    filtersParameter.setMinValue(filterPresetObj.getFloatValue("minValue"));
                    // Keys are matched case-sensitively, so this one must be spelled Lut.
                    filtersParameter.setLut(filterPresetObj.getIntValue("Lut"));
                    filtersParameter.setUseSketch(filterPresetObj.getBooleanValue("useSketch"));
                    filtersParameter.setColorSketch(filterPresetObj.getBooleanValue("colorSketch"));
                    filtersParameter.setRadius(filterPresetObj.getFloatValue("radius"));
                    filtersParameter.setGradientRadius(filterPresetObj.getFloatValue("gradientRadius"));
                    filtersParameter.setTouchX(filterPresetObj.getFloatValue("touchX"));
                    filtersParameter.setTouchY(filterPresetObj.getFloatValue("touchY"));
                    filtersParameter.setGrainSize(filterPresetObj.getFloatValue("grainSize"));
                    filtersParameter.setAmountSize(filterPresetObj.getFloatValue("amountSize"));

                    // Unlike the three channel arrays, the curve object is used without a null
                    // check, so each PARAMETER must carry one.
                    JSONObject curveJson = filterPresetObj.getJSONObject("curve");
                    // Channels are written into the curve object this FilterParameters already
                    // holds, so a channel absent from the JSON keeps whatever that CurveSettings
                    // already had.
                    CurveSettings curve = filtersParameter.getCurve();

                    // Each curve channel holds one value per 8-bit level
                    JSONArray redJson = curveJson.getJSONArray("r");
                    if (redJson != null) {
                        // Always 256 entries: a shorter array leaves the tail at 0 and a longer
                        // one is cut. With 10 entries, values[10] to values[255] stay 0; with 300,
                        // entries 256 to 299 are ignored.
                        int[] values = new int[256];
                        int count = Math.min(redJson.size(), values.length);
                        for (int index = 0; index < count; index++) {
                            // Each entry is an object whose value key gives the level for that
                            // index; a missing key yields 0.
                            values[index] = redJson.getJSONObject(index).getIntValue("value");
                        }
                        curve.setRedCurve(values);
                    }

                    // Green and blue follow the same rules as red, each into its own fresh array,
                    // so the three channels never share storage.
                    JSONArray greenJson = curveJson.getJSONArray("g");
                    if (greenJson != null) {
                        int[] values = new int[256];
                        int count = Math.min(greenJson.size(), values.length);
                        for (int index = 0; index < count; index++) {
                            values[index] = greenJson.getJSONObject(index).getIntValue("value");
                        }
                        curve.setGreenCurve(values);
                    }

                    JSONArray blueJson = curveJson.getJSONArray("b");
                    if (blueJson != null) {
                        int[] values = new int[256];
                        int count = Math.min(blueJson.size(), values.length);
                        for (int index = 0; index < count; index++) {
                            values[index] = blueJson.getJSONObject(index).getIntValue("value");
                        }
                        curve.setBlueCurve(values);
                    }

                    filters.add(filtersParameter);
                }
                // Presets are swapped in only after every element has parsed, so an exception
                // partway through leaves the previous presets in place.
                setPresets(filters);
            }
        }

        return this;
    }

    /**
     * Clears first, so the list ends up holding exactly the given elements in their order; an
     * empty argument empties the presets.
     */
    public final void setPresets(List<FilterParameters> presets) {
        this.presets.clear();
        this.presets.addAll(presets);
    }

    /**
     * Same replace-by-copy as setPresets, for the EditSession inputs.
     */
    public final void setInputs(List<EditSession> inputs) {
        this.inputs.clear();
        this.inputs.addAll(inputs);
    }

    /**
     * With copy true the task owns its bitmap: a null argument recycles and drops the held one,
     * and a live argument is copied into a new mutable bitmap, after which the previously held
     * bitmap is recycled unless it is the argument itself. With copy false the reference is stored
     * as is, and the previous bitmap is not recycled, so the caller keeps ownership.
     */
    public final void setBitmap(Bitmap bitmap, boolean copy) {
        if (copy) {
            if (bitmap == null) {
                // If the held bitmap is already recycled, the field keeps that reference.
                if ((this.bitmap != null) && !this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
            } else {
                // A recycled argument cannot be copied, so the call then changes nothing.
                if (!bitmap.isRecycled()) {
                    Bitmap old = this.bitmap;
                    this.bitmap = bitmap.copy(bitmap.getConfig(), true);
                    // The copy is taken before anything is recycled, and the old != bitmap test
                    // stops a caller who passes the task's own bitmap back in from recycling the
                    // source of the copy.
                    if (old != null && old != bitmap && !old.isRecycled()) {
                        old.recycle();
                    }
                }
            }
        } else {
            this.bitmap = bitmap;
        }
    }

    /**
     * Drops the callback, so a result that arrives after this reaches no one.
     */
    public final void cancel() {
        callback = null;
    }

    /**
     * Equal when both have the same non-null imageUri, the same processType and presets that are
     * the very same FilterParameters objects in the same order. Presets are compared by reference,
     * so two separately built but identical lists do not match. Any other case, including a null
     * imageUri, falls back to Task's equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FilterTask) {
            FilterTask t = (FilterTask) obj;
            if (imageUri != null && imageUri.equals(t.imageUri)
                    && this.processType == t.processType
                    && presets.size() == t.presets.size()) {
                int n = presets.size();
                for (int i = 0; i < n; i++) {
                    FilterParameters p = presets.get(i);
                    FilterParameters tp = t.presets.get(i);
                    if (p != tp) {
                        return false;
                    }
                }

                return true;
            }
        }

        return super.equals(obj);
    }

    /**
     * Writes an object with ProcessType and, when there are presets, a PRESET array with one
     * object per non-null preset. Each object holds FILTER, the filter type's enum name, followed
     * by the fields the preset writes itself. Null presets are left out, so the array can be
     * shorter than the list.
     */
    @Override
    public final void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("ProcessType");
        writer.value(this.processType);

        // An empty preset list writes no PRESET key at all, not an empty array, so applyPresetJson
        // given that output keeps the target's current presets.
        if (this.presets.size() > 0) {
            writer.name("PRESET");
            writer.beginArray();
            for (FilterParameters preset : presets) {
                if (preset != null) {
                    // An IllegalStateException from one preset's writer is reported as an
                    // IOException, since the output can no longer be well formed.
                    try {
                        writer.beginObject();
                        writer.name("FILTER");
                        writer.value(preset.getFilterId().name());
                        preset.writeJson(writer);
                        writer.endObject();
                    } catch (IllegalStateException e) {
                        throw new IOException(e);
                    }
                }
            }
            writer.endArray();
        }
        writer.endObject();
    }
}
