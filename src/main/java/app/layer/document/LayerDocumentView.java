/*
 * Rebuilds a layered picture document from its JSON save, fits the layers to the view and writes
 * the document back out. parseLayers reads the saved Bounds and then builds one layer for each
 * entry in the Layers array, choosing the layer type by the entry's LAYER tag. It appends the
 * layers to `layers` in save order, which is also the draw order. While it does so it gathers
 * decode work into a MultiTaskGroup, which it returns. Sticker, blend and background loads share
 * one extra batch, and that batch is added after all the per-image batches. boundsPending then
 * makes the next onImageSizeChanged map the saved bounds onto the new size with a matrix given to
 * every layer. Crop and touch callbacks pass geometry to the layers and forward any request a
 * layer returns to the editor's applyFilter.
 */
package app.layer.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonWriter;

import layoutparse.ElementParser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import background.BackgroundLoader;
import app.sticker.StickerDrawable;
import app.edit.BatchTask;
import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.edit.Layer;
import app.edit.LayerList;
import app.edit.MultiTaskGroup;
import app.editor.drawable.BitmapProvider;
import app.editor.contract.EditorView2;
import app.editor.item.BlendSticker;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import app.editor.item.ImageItem2;
import app.editor.item.ShapeEditor;
import app.editor.item.StickerElement;
import app.editor.item.TextElement;
import shape.FreeShape;
import app.parser.ItemParser;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.BrushLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.DualExposureLayer;
import app.editor.layer.EditorHost;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.PosterBackgroundLayer;
import app.editor.layer.SingleImageLayer;
import app.editor.layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.StickerLayer;
import app.editor.layer.TextLayer;
import app.editor.layer.TextSlotController;
import poster.PosterHelper;
import poster.PosterImage;
import poster.PosterLayout;
import poster.PosterPath;
import poster.PosterText;
import shape.Shape;
import shape.ShapeLayout;
import splicing.SplicingBackgroundLoader;
import splicing.SplicingImage;
import splicing.SplicingLayout;
import splicing.SplicingPath;
import splicing.SplicingText;
import app.task.Task;
import app.shape2.DensityUtils;

/**
 * Holds the document's layer list and its picture bounds, and connects both to the crop view's
 * size, crop and touch callbacks.
 */
public final class LayerDocumentView extends CropViewBase {
	/**
	 * Picture bounds in document units. parseLayers loads them from the save and
	 * onImageSizeChanged maps them to the new size, then resets them to 0,0,w,h. serialize writes
	 * whatever values they hold at that moment.
	 */
	public float boundLeft;
	public float boundRight;
	public float boundTop;
	public float boundBottom;

	/**
	 * Set by parseLayers so that the next onImageSizeChanged builds the fit matrix even while
	 * `changed` is false. That call clears it, so the saved bounds are mapped only once.
	 */
	public boolean boundsPending = false;

	/** Set when the dual exposure panel applies its blend: the document is to be drawn again. */
	public boolean needsRender;

	/** Set while the dual exposure panel is closed after use, cleared when it opens again. */
	public boolean suppressed;

	/**
	 * The document's layers in draw order; the editor view draws them and passes touches to the
	 * current one.
	 */
	public final LayerList layers = new LayerList();

	public LayerDocumentView(Context context, EditorView2 editorConfig) {
		super(context, editorConfig);
	}

	/**
	 * The root object must hold Bounds, because it is read with no null check. Layers may be
	 * missing, and then no layer is added and an empty group is returned. Each recognised LAYER
	 * tag appends exactly one layer, and an unknown tag is skipped without one. The returned group
	 * holds every load batch that was built. The callback set on each task names which layer or
	 * element receives that task's result.
	 */
	public final Object parseLayers(JSONObject root, DeserializeContext ctx) {
		//图片会发生变化
		this.boundsPending = true;

		JSONObject bounds = root.getJSONObject("Bounds");
		boundLeft = bounds.getFloatValue("Left");
		boundRight = bounds.getFloatValue("Right");
		boundTop = bounds.getFloatValue("Top");
		boundBottom = bounds.getFloatValue("Bottom");

		// Entries are handled in array order. A layer's position in `layers` therefore matches its
		// index in the save, and serialize writes them back in that same order.
		JSONArray layersJsonArray = root.getJSONArray("Layers");

		// Gets the per-image BatchTasks from the collage, single-image, free splicing, poster and
		// splicing branches, plus the shared deform batch at the end.
		MultiTaskGroup root_task = new MultiTaskGroup(ctx);

		if (layersJsonArray != null) {
			// Created on first use by the sticker, dual exposure and any of the four background or
			// cover branches, and then shared by all of them. It is added to root_task only after
			// the loop, so its loads come after every image batch in child order.
			BatchTask deformTask = null; //延迟解码

			layers.suspended = true;

			final int layers_count = layersJsonArray.size();

			for (int i = 0; i < layers_count; i++) {
				final JSONObject item = layersJsonArray.getJSONObject(i);
				// The tag picks the branch below. SHOW_STATE is read with getIntValue, which gives
				// 0 when the key is missing.
				final String tpLayer = item.getString("LAYER");
				final int showState = item.getIntValue("SHOW_STATE");

				// A background takes its drawable synchronously through BackgroundLoader.load(),
				// not through a task. Without PARAMS, the layer is still added but has no
				// settings.
				if ("BACKGROUND".equals(tpLayer)) {
					BackgroundLayer backgroundLayer = new BackgroundLayer(context, this);
					JSONObject paramsJson = item.getJSONObject("PARAMS");
					if (paramsJson != null) {
						final boolean enabled = true;
						// getBoolean and getInteger return null for missing keys, and those nulls
						// are stored on the layer unchanged.
						final Boolean showColor = paramsJson.getBoolean("SHOW_COLOR");
						final String imageType = paramsJson.getString("IMAGE_TYPE");
						final String path = paramsJson.getString("PATH");
						final int colorValue = paramsJson.getIntValue("COLOR");
						final Boolean customImage = paramsJson.getBoolean("CUSTOM_IMAGE");
						final float scale = paramsJson.getFloatValue("SCALE");
						final Integer blurRadius = paramsJson.getInteger("BLUR_RADIUS");
						final Boolean isTransparent = paramsJson.getBoolean("isTransparent");

						backgroundLayer.paramsLoaded = enabled;
						backgroundLayer.showColor = showColor;
						backgroundLayer.imageType = imageType;
						backgroundLayer.path = path;
						backgroundLayer.color = colorValue;
						backgroundLayer.customImage = customImage;
						backgroundLayer.scale = scale;
						backgroundLayer.blurRadius = blurRadius;
						backgroundLayer.transparent = isTransparent;

						BackgroundLoader backgroundLoader = new BackgroundLoader(backgroundLayer.appContext,
								backgroundLayer.imageType,
								backgroundLayer.path,
								backgroundLayer.blurRadius,
								backgroundLayer.customImage
						);
						// The drawable is loaded during this parse, so a slow read from PATH
						// delays the whole parseLayers call.
						Drawable drawable = backgroundLoader.load();
						backgroundLayer.drawable = drawable; //背景的资源控制权交给backgroundLayer

						// The bounds depend on the drawable's kind. A BitmapDrawable uses its
						// intrinsic pixel size. A BitmapProvider uses the saved WIDTH and HEIGHT
						// scaled by SCALE. Any other kind, or a null drawable, leaves the bounds
						// unset.
						if (drawable != null) {
							if (drawable instanceof BitmapDrawable) {
								//加载Drawable成功
								backgroundLayer.bounds = new RectF(0, 0, backgroundLayer.drawable.getIntrinsicWidth(), backgroundLayer.drawable.getIntrinsicHeight());//bitmap w h
							}
							else if (drawable instanceof BitmapProvider) {
								// Example: WIDTH 1080, HEIGHT 1920 and SCALE 0.5 give a
								// postScale(0.5, 0.5) matrix that maps the rect to bounds
								// 0,0,540,960.
								float width = paramsJson.getFloatValue("WIDTH");
								float height = paramsJson.getFloatValue("HEIGHT");

								Object image = ((BitmapProvider) backgroundLayer.drawable).getBitmap();

								// The bounds are set only when the provider already has a bitmap,
								// and the saved size is used, not the bitmap's own size.
								if (image != null) {
									backgroundLayer.bounds = new RectF();
									Matrix matrix = new Matrix();
									matrix.postScale(backgroundLayer.scale, backgroundLayer.scale);
									RectF img = new RectF(0, 0, width, height);
									matrix.mapRect(backgroundLayer.bounds, img);
								}
							}
						}

						// Runs after drawable and bounds are assigned, so it sees the loaded
						// state. When PARAMS is missing it is not called at all.
						backgroundLayer.reset();
					}
					layers.add(backgroundLayer);
				}
				else if ("COLLAGE".equals(tpLayer)) {
					CollageLayer collageLayer = new CollageLayer(context, this);
					// The collage takes its geometry from the saved Layout below instead of laying
					// itself out again.
					collageLayer.needsLayout = false;
					collageLayer.restored = true;

					final JSONObject paramsJson = item.getJSONObject("PARAMS");
					if (paramsJson != null) {
						collageLayer.layerWidth = paramsJson.getFloatValue("LayerWidth");
						collageLayer.layerHeight = paramsJson.getFloatValue("LayerHeight");
						collageLayer.innerBorderWidth = paramsJson.getIntValue("InnerBorderWidth");
						collageLayer.outerBorderWidth = paramsJson.getIntValue("OuterBorderWidth");
					}
					// A collage without Layout cannot be rebuilt, so parsing stops with an
					// InflateException.
					JSONObject layoutJson = item.getJSONObject("Layout");
					if (layoutJson == null) {
						throw new android.view.InflateException("deSerialize CollageLayer failed by no layout.");
					}

					// A Quadrangle key builds a ShapeLayout of kind 1. A PathShape key builds one
					// of kind 2. If the layout has neither key and no shapeLayout is set, the
					// check after ShapeElement throws.
					if (layoutJson.containsKey("Quadrangle")) {
						final int layoutId = layoutJson.getIntValue("Id");
						ShapeLayout shapeLayout = new ShapeLayout(layoutId, 1); //拼图
						shapeLayout.parseLayout(layoutJson, ctx);

						collageLayer.shapeLayout = shapeLayout;
					}

					else if (layoutJson.containsKey("PathShape")) {
						final int layoutId = layoutJson.getIntValue("Id");
						ShapeLayout shapeLayout = new ShapeLayout(layoutId, 2); //碎片
						shapeLayout.parseLayout(layoutJson, ctx);

						collageLayer.shapeLayout = shapeLayout;
					}

					final JSONArray shapeElementJson = item.getJSONArray("ShapeElement");

					ShapeLayout shapeLayout = collageLayer.shapeLayout;
					if (shapeLayout == null || shapeElementJson == null)
						throw new android.view.InflateException("deSerialize CollageLayer failed!");

					// Shapes and saved elements are paired by index. Element h is placed in shape
					// h, so the two counts must be equal. For example, 3 shapes with 2 elements
					// throws.
					ArrayList<Shape> shapes = shapeLayout.quadrangles;
					int elementHost_number = shapeElementJson.size();
					if (shapes.size() != elementHost_number)
						throw new android.view.InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]"); //异常

					ArrayList<BatchTask> tasks = new ArrayList<>();

					for (int h = 0; h < elementHost_number; h++) {
						final JSONObject elementJson = shapeElementJson.getJSONObject(h);

						Shape host = shapes.get(h); //拿出对应比例的携带者
						CollageCell collageCell = new CollageCell(collageLayer, host); //新建元素
						collageCell.loaded = true;
						collageCell.visible = true;

						// Every cell gets a BatchTask for its source image. Each preset becomes a
						// FilterTask child, in the saved order, so the filters replay in sequence.
						Uri sourceUri = Uri.parse(elementJson.getString("IMAGE")); //源图片
						//总任务
						BatchTask collageCellTask = new BatchTask(ctx, sourceUri); //获取预览图

						//滤镜部分
						final JSONArray presets = elementJson.getJSONArray("PRESETS");
						// PRESETS is read with no null check, so every element is expected to
						// carry the array, even if it is empty.
						final int presets_count = presets.size();
						for (int count = 0; count < presets_count; count++) {
							JSONObject preset = presets.getJSONObject(count);
							final int processType = preset.getIntValue("ProcessType");

							//每个滤镜任务
							FilterTask filterTask = new FilterTask(ctx, processType);
							// Both the filter tasks and the enclosing batch report to the same
							// cell.
							filterTask.callback = collageCell;
							filterTask.enabled = true;
							filterTask.imageUri = sourceUri;
							filterTask.applyPresetJson(preset);

							collageCellTask.addChild(filterTask);
						}

						//参数部分
						JSONObject params = elementJson.getJSONObject("Params");
						// Params is optional. Without it, the cell keeps its constructed transform
						// and bounds.
						if (params != null) {
							collageCell.translateX = params.getFloatValue("TranslateX");
							collageCell.translateY = params.getFloatValue("TranslateY");
							collageCell.scaleX = params.getFloatValue("ScaleX");
							collageCell.scaleY = params.getFloatValue("ScaleY");
							collageCell.flipX = params.getFloatValue("FlipX");
							collageCell.flipY = params.getFloatValue("FlipY");
							collageCell.rotation = params.getFloatValue("Degree");
							collageCell.fillet = params.getFloatValue("Fillet");
							collageCell.regular = params.getBoolean("isRegular");

							JSONArray jsonArray;
							float vd;
							float vd2;
							float vd3;
							float vd4;

							// Only an array of exactly four numbers is applied, taken in RectF.set
							// order: left, top, right, bottom. A shorter or longer array leaves
							// the rect as it was.
							jsonArray = params.getJSONArray("OriginMapViewBounds");
							if (jsonArray != null && jsonArray.size() == 4) {
								vd = jsonArray.getFloatValue(0);
								vd2 = jsonArray.getFloatValue(1);
								vd3 = jsonArray.getFloatValue(2);
								vd4 = jsonArray.getFloatValue(3);
								collageCell.originMapViewBounds.set(vd, vd2, vd3, vd4);
							}

							jsonArray = params.getJSONArray("FitBounds");
							if (jsonArray != null && jsonArray.size() == 4) {
								vd = jsonArray.getFloatValue(0);
								vd2 = jsonArray.getFloatValue(1);
								vd3 = jsonArray.getFloatValue(2);
								vd4 = jsonArray.getFloatValue(3);
								collageCell.fitBounds.set(vd, vd2, vd3, vd4);
							}
						}

						collageCellTask.callback = collageCell; //设置Task的callback
						tasks.add(collageCellTask);

						// The region and the cell are appended together, so regions.get(i) and
						// elements.get(i) always refer to the same cell.
						collageLayer.regions.add(collageCell.region);
						collageLayer.elements.add(collageCell);
					}

					// The batches are added in shape order, one per cell.
					root_task.addChildren(tasks);

					layers.add(collageLayer);
				}
				else if ("SingeImage".equals(tpLayer)) {
					SingleImageLayer singleImageLayer = new SingleImageLayer(context, this);
					// The save's batch below decodes the picture with its filters: the layer asks for
					// no preview load of its own, whose unfiltered picture could land after it.
					singleImageLayer.canDraw = false;

					// The size limits are read before the filter tasks are built, because each
					// FilterTask copies singleWidth and singleHeight as its maximum size.
					singleImageLayer.maxHeight = item.getInteger("maxHeight");
					singleImageLayer.maxWidth = item.getInteger("maxWidth");
					singleImageLayer.singleWidth = item.getInteger("singleWidth");
					singleImageLayer.singleHeight = item.getInteger("singleHeight");
					singleImageLayer.isOperateMode = item.getBooleanValue("isOperateMode");

					// Unlike the collage branch, no cell exists here: the layer itself is the
					// callback for the batch and for each filter.
					Uri sourceUri = Uri.parse(item.getString("IMAGE")); //源图片
					BatchTask singleImageTask = new BatchTask(ctx, sourceUri); //获取预览图

					final JSONArray presets = item.getJSONArray("PRESETS");
					final int presets_count = presets.size();
					for (int count = 0; count < presets_count; count++) {
						JSONObject preset = presets.getJSONObject(count);
						final int processType = preset.getIntValue("ProcessType");

						FilterTask filterTask = new FilterTask(ctx, processType);
						filterTask.maxWidth = singleImageLayer.singleWidth;
						filterTask.maxHeight = singleImageLayer.singleHeight;
						filterTask.callback = singleImageLayer;
						filterTask.imageUri = sourceUri;
						filterTask.enabled = true; //画框模式图片预览图进行单独解码
						filterTask.applyPresetJson(preset);

						singleImageTask.addChild(filterTask);
					}
					singleImageTask.callback = singleImageLayer; //设置Task的callback

					root_task.addChild(singleImageTask);

					layers.add(singleImageLayer);
				}
				else if ("StickerLayer".equals(tpLayer)) {
					StickerLayer layer = new StickerLayer(context, this);
					// The visibility from SHOW_STATE is applied again after showLayer is read from
					// isShowLayer.
					layer.setVisibility(showState);
					layer.pending = false;

					final JSONArray stickerElementJson = item.getJSONArray("StickerElement");
					final int showState2 = item.getIntValue("SHOW_STATE");
					final boolean showLayer = item.getBooleanValue("isShowLayer");
					layer.showLayer = showLayer;
					layer.setVisibility(showState2);

					ArrayList<Task> blendTasks = null;
					// Each sticker element is built from its JSON at once. Its picture comes
					// later, from a StickerDrawable task whose callback is that element.
					if (stickerElementJson != null) {
						blendTasks = new ArrayList<>();// deform
						final int hos_number = stickerElementJson.size();
						for (int h = 0; h < hos_number; h++) {
							JSONObject elementJson = stickerElementJson.getJSONObject(h);

							StickerElement element = StickerElement.fromJson(layer, elementJson);
							layer.elements.add(element);

							Task task = new StickerDrawable(layer.context, element.source);
							task.callback = element;
							blendTasks.add(task);
						}
					}
					// Either the shared deform batch already exists or it is made here with the
					// Extend context and no source Uri. The sticker loads are added to it, not to
					// root_task.
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(blendTasks);

					layers.add(layer);
				}
				else if ("Text".equals(tpLayer)) {
					// Text layers add no load work: each TextElement deserializes fully from its
					// JSON here.
					TextLayer layer = new TextLayer(context, this);
					layer.setVisibility(showState);

					final int showState2 = item.getIntValue("SHOW_STATE");
					final boolean showLayer = item.getBooleanValue("isShowLayer");
					layer.showLayer = showLayer;
					layer.setVisibility(showState2);

					final JSONArray textElementJson = item.getJSONArray("TextElement");
					if (textElementJson != null) {
						final int hos_number = textElementJson.size();
						for (int h = 0; h < hos_number; h++) {
							final JSONObject elementJson = textElementJson.getJSONObject(h);

							TextElement element = new TextElement(layer);
							element.deserialize(elementJson, ctx);
							layer.elements.add(element);
						}
					}
					layers.add(layer);
				}
				else if ("BrushNewLayer".equals(tpLayer)) {
					BrushLayer layer = new BrushLayer(context, this);
					layer.setVisibility(showState);

					final int showState2 = item.getIntValue("SHOW_STATE");
					final boolean showLayer = item.getBooleanValue("isShowLayer");
					layer.showLayer = showLayer;
					layer.setVisibility(showState2);

					// Only the first entry of BrushNewElement is read, however many the array
					// holds.
					final JSONArray brushElementJson = item.getJSONArray("BrushNewElement");
					if (brushElementJson != null) {
						//BrushLayer只有一个 局面
						final int hos_number = 1;
						for (int h = 0; h < hos_number; h++) {
							final JSONObject elementJson = brushElementJson.getJSONObject(h);

							final JSONObject params = elementJson.getJSONObject("Params");
							final int shapeType = params.getIntValue("shapeType");
							// brushLayerIndex is passed to createBrushElement. The element then
							// restores the rest of its state from the same JSON.
							final int index = params.getIntValue("brushLayerIndex");
							editor.brush.BrushLayer brushElement = layer.createBrushElement(layer, index);
							brushElement.deserialize(elementJson, ctx);
							layer.elements.add(brushElement);
						}
					}
					layers.add(layer);
				}
				else if ("DualExposureLayer".equals(tpLayer)) {
					// Handled like the sticker branch: BlendSticker elements are parsed at once
					// and their stickerData is loaded by StickerDrawable tasks in the shared
					// deform batch.
					DualExposureLayer layer = new DualExposureLayer(context, this);
					layer.pending = false;

					final JSONArray dualExposureElementJson = item.getJSONArray("DualExposureElement");

					ArrayList<Task> blendTasks = null;
					if (dualExposureElementJson != null) {
						blendTasks = new ArrayList<>();// deform
						final int hos_number = dualExposureElementJson.size(); // deform
						for (int h = 0; h < hos_number; h++) {
							JSONObject elementJson = dualExposureElementJson.getJSONObject(h);

							BlendSticker element = BlendSticker.fromJson(layer, elementJson);
							layer.elements.add(element);

							Task task = new StickerDrawable(layer.context, element.stickerData);
							task.callback = element;
							blendTasks.add(task);
						}
					}
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(blendTasks);

					layers.add(layer);
				}

				else if ("FreeEffectSplicingLayer".equals(tpLayer)) {
					// Each FreeElement entry becomes one ImageItem2. The free shape comes from
					// ItemParser, and the saved index is written onto it.
					FreeSplicingLayer freeSplicingLayer = new FreeSplicingLayer(context, this);
					freeSplicingLayer.enabled = false;

					final JSONArray freeElementJson = item.getJSONArray("FreeElement");
					// A free splicing layer with no FreeElement array cannot be rebuilt, so
					// parsing stops.
					if (freeElementJson == null)
						throw new android.view.InflateException("deSerialize CollageLayer failed!");
					final int elementHost_number = freeElementJson.size();
					ArrayList<BatchTask> tasks = new ArrayList<>();
					for (int h = 0; h < elementHost_number; h++) {
						FreeShape shape;
						final JSONObject elementJson = freeElementJson.getJSONObject(h);
						if (elementJson != null) {
							shape = ItemParser.parseFreeShape(elementJson);
							final int index = elementJson.getIntValue("index");
							shape.index = index;
						}
						else
							shape = null;

						Uri sourceUri = Uri.parse(elementJson.getString("IMAGE")); //源图片

						ImageItem2 freeItem = new ImageItem2(freeSplicingLayer, shape);
						freeItem.imageUri = sourceUri;
						// restored is set before deserialize runs, and deserialize returns the
						// BatchTask that loads this item's preview.
						freeItem.restored = true; //不作裁剪
						BatchTask freeItemTask = freeItem.deserialize(elementJson, ctx); //获取预览图

						tasks.add(freeItemTask);

						// The Uri, the item and the element are appended in the same step, so the
						// three lists stay aligned by index.
						freeSplicingLayer.imageUris.add(freeItem.imageUri);
						freeSplicingLayer.items.add(freeItem);
						freeSplicingLayer.elements.add(freeItem);

					}

					root_task.addChildren(tasks);
					layers.add(freeSplicingLayer);
				}

				else if ("FREE_BACKGROUND".equals(tpLayer)) {
					FreeBackgroundLayer freeBackgroundLayer = new FreeBackgroundLayer(context, this);

					// Without PARAMS, deformTasks stays null and that null list is what gets
					// passed to the shared batch.
					JSONObject params = item.getJSONObject("PARAMS");

					ArrayList<Task> deformTasks = null;
					if (params != null) {
						freeBackgroundLayer.showColor = params.getBoolean("SHOW_COLOR");
						freeBackgroundLayer.path = params.getString("PATH");
						freeBackgroundLayer.color = params.getIntValue("COLOR");
						freeBackgroundLayer.customImage = params.getBoolean("CUSTOM_IMAGE");
						freeBackgroundLayer.scale = params.getFloatValue("SCALE");
						freeBackgroundLayer.uri = params.getString("URI");
						freeBackgroundLayer.radius = params.getInteger("RADIUS");

						String path = null;
						// A custom image loads from PATH. Otherwise it loads from URI, or from PATH
						// where no URI was written (a shop background is a file). When the chosen
						// string is null, no load task is added.
						if (freeBackgroundLayer.customImage) {
							path = freeBackgroundLayer.path;
						}
						else {
							path = freeBackgroundLayer.uri != null ? freeBackgroundLayer.uri : freeBackgroundLayer.path;
						}
						// This list is left empty when the chosen string is null, so the layer is
						// added with no load task.
						deformTasks = new ArrayList<>(); // deform
						if (path != null) {
							Task collageCellTask = freeBackgroundLayer.createPathLoader(path);

							deformTasks.add(collageCellTask);
						}
					}
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(deformTasks);

					layers.add(freeBackgroundLayer);
				}
				else if ("PosterLayer".equals(tpLayer)) {
					// The poster layout is rebuilt from Layout. PathShape and Image are both
					// required arrays, since their sizes are read with no null check.
					EditorHost layer = new EditorHost(context, this);
					layer.needsLayout = false;

					// Width and Height are passed to every PosterPath along with its path string.
					final int width = item.getIntValue("Width");
					final int height = item.getIntValue("Height");

					final JSONObject layoutJson = item.getJSONObject("Layout");
					if (layoutJson == null) {
						throw new android.view.InflateException("deSerialize PosterLayer failed by no layout.");
					}

					final int layoutId = layoutJson.getIntValue("Id");
					final String icon = layoutJson.getString("Icon");
					final JSONArray pathShapeJson = layoutJson.getJSONArray("PathShape");
					PosterLayout posterLayout = new PosterLayout(layoutId);
					posterLayout.width = width;
					posterLayout.height = height;
					posterLayout.icon = icon;
					// The path count is stored as a decimal string, for example "4" for four
					// shapes.
					posterLayout.shapeCount = "" + pathShapeJson.size();
					for (int h = 0; h < pathShapeJson.size(); h++) {
						JSONObject itemJson = pathShapeJson.getJSONObject(h);
						final int shapeId = itemJson.getIntValue("Id");
						final String data = itemJson.getString("Path");
						PosterPath posterPath = new PosterPath(shapeId, data, width, height);
						posterLayout.paths.add(posterPath);
						// Paths and images are also registered under their ids, so the layout can
						// find them by id as well as by list position.
						posterLayout.register(shapeId, posterPath);
					}
					final JSONArray textShapeJson = layoutJson.getJSONArray("Image");
					for (int h = 0; h < textShapeJson.size(); h++) {
						JSONObject itemJson = textShapeJson.getJSONObject(h);
						PosterImage posterText = PosterHelper.parseImage(itemJson);
						posterLayout.images.add(posterText);
						posterLayout.register(posterText.id, posterText);
					}

					layer.layout = posterLayout;

					final JSONArray posterElementJson = item.getJSONArray("PosterElement");

					PosterLayout layout = layer.layout;
					// layout was assigned just above, so in practice only a missing PosterElement
					// array triggers this.
					if (layout == null || posterElementJson == null)
						throw new android.view.InflateException("deSerialize PosterLayer failed!");

					ArrayList<PosterPath> shapes = layout.paths;
					int elementHost_number = posterElementJson.size();
					// As in the collage branch, each element is paired with the path at the same
					// index, so the counts must be equal.
					if (shapes.size() != elementHost_number)
						throw new android.view.InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]"); //异常

					ArrayList<BatchTask> tasks = new ArrayList<>();

					for (int h = 0; h < elementHost_number; h++) {
						final JSONObject elementJson = posterElementJson.getJSONObject(h);

						PosterPath host = shapes.get(h); //拿出对应比例的携带者
						// Each ShapeEditor gets its own source batch with filter children, in the
						// same way as a collage cell.
						ShapeEditor posterElement = new ShapeEditor(layer, host); //新建元素
						posterElement.loaded = true;
						posterElement.visible = true;

						Uri sourceUri = Uri.parse(elementJson.getString("IMAGE")); //源图片
						//总任务
						BatchTask posterElementTask = new BatchTask(ctx, sourceUri); //获取预览图

						//滤镜部分
						final JSONArray presets = elementJson.getJSONArray("PRESETS");
						final int presets_count = presets.size();
						for (int count = 0; count < presets_count; count++) {
							JSONObject preset = presets.getJSONObject(count);
							final int processType = preset.getIntValue("ProcessType");

							//每个滤镜任务
							FilterTask filterTask = new FilterTask(ctx, processType);
							filterTask.callback = posterElement;
							filterTask.enabled = true;
							filterTask.imageUri = sourceUri;
							filterTask.applyPresetJson(preset);

							posterElementTask.addChild(filterTask);
						}

						//参数部分
						JSONObject params = elementJson.getJSONObject("Params");
						if (params != null) {
							posterElement.translateX = params.getFloatValue("TranslateX");
							posterElement.translateY = params.getFloatValue("TranslateY");
							posterElement.scaleX = params.getFloatValue("ScaleX");
							posterElement.scaleY = params.getFloatValue("ScaleY");
							posterElement.flipX = params.getFloatValue("FlipX");
							posterElement.flipY = params.getFloatValue("FlipY");
							posterElement.degree = params.getFloatValue("Degree");
							posterElement.fillet = params.getFloatValue("Fillet");
							posterElement.isRegular = params.getBooleanValue("isRegular");

							JSONArray jsonArray;
							float vd;
							float vd2;
							float vd3;
							float vd4;

							// OriginMapViewBounds fills originBounds and FitBounds fills
							// displayBounds, each only when exactly four numbers are present.
							jsonArray = params.getJSONArray("OriginMapViewBounds");
							if (jsonArray != null && jsonArray.size() == 4) {
								vd = jsonArray.getFloatValue(0);
								vd2 = jsonArray.getFloatValue(1);
								vd3 = jsonArray.getFloatValue(2);
								vd4 = jsonArray.getFloatValue(3);
								posterElement.originBounds.set(vd, vd2, vd3, vd4);
							}

							jsonArray = params.getJSONArray("FitBounds");
							if (jsonArray != null && jsonArray.size() == 4) {
								vd = jsonArray.getFloatValue(0);
								vd2 = jsonArray.getFloatValue(1);
								vd3 = jsonArray.getFloatValue(2);
								vd4 = jsonArray.getFloatValue(3);
								posterElement.displayBounds.set(vd, vd2, vd3, vd4);
							}
						}

						posterElementTask.callback = posterElement; //设置Task的callback
						tasks.add(posterElementTask);

						// viewBounds and the editor are appended together, so regions and cells
						// line up by index.
						layer.regions.add(posterElement.viewBounds);
						layer.cells.add(posterElement);
					}

					root_task.addChildren(tasks);

					layers.add(layer);
				}

				else if ("POSTER_BACKGROUND".equals(tpLayer)) {
					// The source is chosen as in the free background branch: PATH for a custom
					// image, otherwise URI, falling back to PATH.
					PosterBackgroundLayer layer = new PosterBackgroundLayer(context, this);

					JSONObject params = item.getJSONObject("PARAMS");

					ArrayList<Task> deformTasks = null;
					if (params != null) {
						final boolean showColor = true;
						final String path = params.getString("PATH");
						final Boolean customImage = params.getBoolean("CUSTOM_IMAGE");
						final float scale = params.getFloatValue("SCALE");
						final String uri = params.getString("URI");

						final int origin_height = params.getIntValue("origin_height");
						final int width = params.getIntValue("ORIGIN_WIDTH");
						final int height = params.getIntValue("ORIGIN_HEIGHT");

						layer.path = path;
						layer.customImage = customImage;
						layer.scale = scale;
						layer.uri = uri;
						// The original image size becomes the layer's origin rect, anchored at
						// 0,0.
						layer.originBounds.set(0, 0, width, height);

						// postCoverText is optional. When it is present, its texts form a separate
						// cover PosterLayout, registered by id under posterLayoutId.
						final JSONArray textArray = params.getJSONArray("postCoverText");
						if (textArray != null) {
							final int layoutId = params.getIntValue("posterLayoutId");
							PosterLayout coverLayout = new PosterLayout(layoutId);
							for (int h = 0; h < textArray.size(); h++) {
								JSONObject itemJson = textArray.getJSONObject(h);
								PosterText posterText = PosterHelper.parseText(itemJson);
								coverLayout.texts.add(posterText);
								coverLayout.register(posterText.id, posterText);
							}
							layer.posterLayout = coverLayout;
						}

						String path2 = null;
						if (layer.customImage) {
							path2 = layer.path;
						}
						else {
							path2 = layer.uri != null ? layer.uri : layer.path;
						}

						deformTasks = new ArrayList<>(); // deform
						if (path2 != null) {
							// The task from createItem goes into the shared deform batch rather
							// than root_task.
							Task collageCellTask = layer.createItem(path2);

							deformTasks.add(collageCellTask);
						}
					}
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(deformTasks);

					layers.add(layer);
				}

				else if ("SplicingLayer".equals(tpLayer)) {
					// The splicing layout is rebuilt from Layout. Here PathShape and Image are
					// optional, unlike in the poster branch.
					SplicingLayer layer = new SplicingLayer(context, this);
					layer.needsLayout = false;

					final int width = item.getIntValue("Width");
					final int height = item.getIntValue("Height");
					// The same template flag is set on the layer and on its layout. The binding
					// loop below reads it from the layer.
					layer.useTemplates = item.getBooleanValue("isUseTemplates");

					final JSONObject layoutJson = item.getJSONObject("Layout");
					if (layoutJson == null) {
						throw new android.view.InflateException("deSerialize SplicingLayer failed by no layout.");
					}

					final int layoutId = layoutJson.getIntValue("Id");
					final String icon = layoutJson.getString("Icon");
					final JSONArray pathShapeJson = layoutJson.getJSONArray("PathShape");
					SplicingLayout splicingLayout = new SplicingLayout(layoutId);
					splicingLayout.width = width;
					splicingLayout.height = height;
					splicingLayout.icon = icon;
					splicingLayout.useTemplates = layer.useTemplates;
					if (pathShapeJson != null) {
						int hos_number = pathShapeJson.size();
						for (int h = 0; h < pathShapeJson.size(); h++) {
							JSONObject itemJson = pathShapeJson.getJSONObject(h);
							final int shapeId = itemJson.getIntValue("Id");
							final String data = itemJson.getString("Path");
							// Each path gets the saved Width and Height, and is also registered
							// under its id.
							SplicingPath splicingPath = new SplicingPath(shapeId, data, width, height);
							splicingLayout.paths.add(splicingPath);
							splicingLayout.register(shapeId, splicingPath);
						}
					}

					final JSONArray imageShapeJson = layoutJson.getJSONArray("Image");
					if (imageShapeJson != null) {
						for (int h = 0; h < imageShapeJson.size(); h++) {
							JSONObject itemJson = imageShapeJson.getJSONObject(h);
							SplicingImage splicingImage = ElementParser.parseImage(itemJson);
							splicingLayout.addImage(splicingImage);
							splicingLayout.register(splicingImage.id, splicingImage);
						}
					}
					layer.layout = splicingLayout;

					final JSONArray splicingElementJson = item.getJSONArray("SplicingElement");

					SplicingLayout layout = layer.layout;
					if (layout == null || splicingElementJson == null)
						throw new android.view.InflateException("deSerialize SplicingLayer failed!");

					ArrayList<SplicingPath> shapes = layout.paths;
					int elementHost_number = splicingElementJson.size();
					if (shapes.size() != elementHost_number)
						throw new android.view.InflateException("deSerialize SplicingLayer failed:[Shape.size != element.Size]");

					ArrayList<BatchTask> tasks = new ArrayList<>();

					for (int h = 0; h < elementHost_number; h++) {
						final JSONObject elementJson = splicingElementJson.getJSONObject(h);

						SplicingPath host = shapes.get(h); //拿出对应比例的携带者
						CanvasView splicingElement = new CanvasView(layer, host); //新建元素
						splicingElement.loaded = true;
						// When templates are off, path h is bound to image h. The Image array
						// therefore needs at least as many entries as there are paths.
						ArrayList<SplicingImage> images = layer.layout.images;
						if (images != null && !layer.useTemplates)
							splicingElement.bindImage(images.get(h));

						// restore both configures the canvas from its JSON and returns the batch
						// that loads its preview.
						BatchTask splicingElementTask = splicingElement.restore(elementJson, ctx); //配置预览图

						tasks.add(splicingElementTask);

						// The region and the canvas are appended together, keeping regions and
						// items aligned by index.
						layer.regions.add(splicingElement.region);
						layer.items.add(splicingElement);
					}

					root_task.addChildren(tasks);

					layers.add(layer);
				}
				else if ("SPLICING_COVER".equals(tpLayer)) {
					// A splicing cover loads from PATH when the image is custom and from URI
					// otherwise. Unlike the poster background, it does not fall back from URI to
					// PATH.
					TextSlotController layer = new TextSlotController(context, this);

					JSONObject params = item.getJSONObject("PARAMS");

					ArrayList<BatchTask> deformTasks = null;
					if (params != null) {
						final boolean showColor = true;
						final String path = params.getString("PATH");
						final Boolean customImage = params.getBoolean("CUSTOM_IMAGE");
						final float scale = params.getFloatValue("SCALE");
						final String uri = params.getString("URI");

						final int origin_height = params.getIntValue("origin_height");
						final int width = params.getIntValue("ORIGIN_WIDTH");
						final int height = params.getIntValue("ORIGIN_HEIGHT");

						layer.showColor = showColor;
						layer.path = path;
						layer.customImage = customImage;
						layer.scale = scale;
						layer.uri = uri;
						layer.originBounds.set(0, 0, width, height);

						layer.useTemplates = params.getBooleanValue("IsUseTemplates");
						// layoutWidth sets only the width of the cover layout. The texts and
						// images are then registered under their ids.
						final int splicingWidth = params.getIntValue("layoutWidth");
						layer.maxHeight = params.getIntValue("MaxHeight");
						final JSONArray splicingCoverText = params.getJSONArray("splicingCoverText");
						final int splicingLayoutId = params.getIntValue("splicingLayoutId");
						SplicingLayout splicingLayout = new SplicingLayout(splicingLayoutId);
						splicingLayout.width = splicingWidth;
						if (splicingCoverText != null) {
							for (int h = 0; h < splicingCoverText.size(); h++) {
								JSONObject itemJson = splicingCoverText.getJSONObject(h);
								SplicingText splicingText = ElementParser.parseText(itemJson);
								splicingLayout.texts.add(splicingText);
								splicingLayout.register(splicingText.id, splicingText);
							}
						}
						final JSONArray splicingCoverImage = params.getJSONArray("splicingCoverImage");
						if (splicingCoverImage != null) {
							for (int h = 0; h < splicingCoverImage.size(); h++) {
								JSONObject itemJson1 = splicingCoverImage.getJSONObject(h);
								SplicingImage splicingImage = ElementParser.parseImage(itemJson1);
								splicingLayout.addImage(splicingImage);
								splicingLayout.register(splicingImage.id, splicingImage);
							}
						}
						layer.splicingLayout = splicingLayout;

						final JSONArray splicingCoverElementJson = params.getJSONArray("splicingCoverElement");
						if (splicingCoverElementJson != null) {
							final int hos_number = splicingCoverElementJson.size();
							for (int h = 0; h < hos_number; h++) {
								JSONObject elementJson = splicingCoverElementJson.getJSONObject(h);

								// Cover elements have no path host. Each binds image h unless
								// templates are on, and then restores its state. The batch that
								// restore returns is not kept, so cover elements add no load work
								// to any group.
								CanvasView element = new CanvasView();
								ArrayList<SplicingImage> images = layer.splicingLayout.images;
								if (images != null && !layer.useTemplates) //当为模板风格时，不设数据
									element.bindImage(images.get(h));
								element.restore(elementJson, ctx);
								layer.coverElements.add(element);
							}
						}

						String path2 = null;
						if (layer.customImage) {
							path2 = layer.path;
						}
						else {
							path2 = layer.uri;
						}

						deformTasks = new ArrayList<>(); // deform
						if (path2 != null) {
							// Only the background load from createLoadTask is added to the shared
							// batch.
							BatchTask collageCellTask = layer.createLoadTask(path2);

							deformTasks.add(collageCellTask);
						}
					}
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(deformTasks);

					layers.add(layer);
				}
				else if ("SPLICING_BACKGROUND".equals(tpLayer)) {
					SplicingBackgroundLayer layer = new SplicingBackgroundLayer(context, this);

					JSONObject params = item.getJSONObject("PARAMS");

					ArrayList<Task> deformTasks = null;
					if (params != null) {
						// This branch reads booleans with getBooleanValue, so a missing SHOW_COLOR
						// or CUSTOM_IMAGE becomes false instead of null.
						final boolean paramsLoaded = true;
						layer.paramsLoaded = paramsLoaded;
						final boolean showColor = params.getBooleanValue("SHOW_COLOR");
						layer.showColor = showColor;
						final String path = params.getString("PATH");
						layer.path = path;
						final int color = params.getIntValue("COLOR");
						layer.color = color;
						final boolean custom = params.getBooleanValue("CUSTOM_IMAGE");
						layer.customImage = custom;
						final float scale = params.getFloatValue("SCALE");
						layer.scale = scale;
						final String uri = params.getString("URI");
						layer.uri = uri;

						final boolean isUseTemplates = params.getBooleanValue("IsUseTemplates");
						layer.useTemplates = isUseTemplates;
						final int imageSize = params.getIntValue("ImageSize");
						layer.imageSize = imageSize;
						final float bottomHeight = params.getFloatValue("BottomHeight");
						layer.bottomHeight = bottomHeight;
						final String backgroundPath = params.getString("BackgroundPath");
						layer.backgroundPath = backgroundPath;
						// A non-empty BackgroundPath is loaded synchronously here through
						// DensityUtils, separate from the task that loads PATH or URI.
						if (!TextUtils.isEmpty(layer.backgroundPath)) {
							layer.backgroundImage = DensityUtils.loadImage(layer.context, layer.backgroundPath);
						}
						// reset runs after these fields are set and before PaddingTop is assigned
						// below.
						layer.reset();

						String path2 = null;
						if (layer.customImage) {
							path2 = layer.path;
						}
						else {
							path2 = layer.uri;
						}

						final float paddingTop = params.getFloatValue("PaddingTop");
						layer.paddingTop = paddingTop;

						deformTasks = new ArrayList<>(); // deform
						if (path2 != null) {
							// The SplicingBackgroundLoader task reports to the layer itself and
							// goes into the shared deform batch.
							Task collageCellTask = new SplicingBackgroundLoader(layer.context, path2);
							collageCellTask.callback = layer;

							deformTasks.add(collageCellTask);
						}
					}
					if (deformTask == null) {
						deformTask = new BatchTask(DeserializeContext.Extend, (Uri) null);
					}
					deformTask.addChildren(deformTasks);

					layers.add(layer);
				}
            }
			// The shared batch is added last, and only when at least one branch created it.
			if (deformTask != null)
				root_task.addChild(deformTask);
		}
		return root_task;
	}

	/**
	 * Draws in two passes: every layer's content first, then every layer's overlay. An overlay is
	 * therefore never covered by the content of any layer, even one later in the list.
	 */
	@Override
	public final void drawLayers(Canvas canvas) {

		for (final Layer layer : layers) {
			layer.draw(canvas);
		}
		for (final Layer layer : layers) {
			layer.drawOverlay(canvas);
		}
	}

	/**
	 * The matrix is built only when `changed` or boundsPending is true; otherwise each layer
	 * receives null. Scales are per axis, about the centre of the bounds, and then shifted to the
	 * origin. Example: bounds 0,0,1000,500 with w 500 and h 250 give a scale of 0.5 about
	 * (500,250), which maps to 250..750 by 125..375. A shift of (-250,-125) then lands it on
	 * 0..500 by 0..250.
	 */
	@Override
	public final void onImageSizeChanged(float w, float h, boolean hasAnim) {
		//图片文尺寸发生变化（加载时图片尺寸也会发生变化）
		Matrix matrix = null;

		if (this.changed || this.boundsPending) {
			this.boundsPending = false;

			float srcWidth = this.boundRight - this.boundLeft;
			float srcHeight = this.boundBottom - this.boundTop;
			float pad_w = w - 0;
			float pad_h = h - 0;
			float scale_x = pad_w / srcWidth;
			float scale_y = pad_h / srcHeight;

			matrix = new Matrix();
			matrix.setScale(scale_x, scale_y, (boundRight + boundLeft) / 2, (boundBottom + boundTop) / 2);

			float mx = pad_w / 2 - srcWidth / 2;
			float my = pad_h / 2 - srcHeight / 2;
			matrix.postTranslate(Math.round(mx), Math.round(my));
		}
		// A layer that returns true from applyTransform has its first request sent to the editor.
		// This is skipped when editorConfig is null.
		for (final Layer layer : layers) {
			if (layer.applyTransform(w, h, matrix, hasAnim)) {
				Task task = layer.getFirstRequest();
				EditorView2 editor = this.editorConfig;
				if (editor != null)
					editor.applyFilter(task);
			}
		}

		// The bounds become the new size, so a later call scales from this size, and serialize
		// writes it.
		boundLeft = 0;
		boundRight = w;
		boundTop = 0;
		boundBottom = h;
	}

	/**
	 * View size changes do nothing here; layers are refit only through the image size and crop
	 * callbacks.
	 */
	@Override
	public final void onViewSizeChanged(int w, int h) {
	}

	/**
	 * The layers draw in drawLayers, so a layout change only needs a redraw.
	 */
	@Override
	public final void onLayoutChanged() {
		this.invalidate();
	}

	@Override
	public final void onScrollChanged(int x, int y) {
		this.invalidate();
	}

	@Override
	public final void onIndexChanged(int index) {
	}

	/**
	 * Touches are ignored until `changed` is set. After that, the index selects a layer in
	 * `layers`, and it must be in range. The layer is fitted to the current crop rects without
	 * animation. bitmapCallback is told to refresh whether or not the fit returned a request.
	 */
	@Override
	public final void onTouch(int index) {
		if (!changed) {
			//图片还未加载完成
		}
		else {
			Layer layer = layers.get(index);
			if (layer.fitRect(cropRect, baseRect, targetRect, false)) {
				//异步加载模式
				Task task = layer.getFirstRequest();
				EditorView2 editor = this.editorConfig;
				if (editor != null) {
					editor.applyFilter(task);
				}
			}
			if (this.bitmapCallback != null)
				this.bitmapCallback.onEditorInvalid();
		}
	}

	/**
	 * Every layer is refitted to the new rects. Each layer that returns true hands its first
	 * request to applyFilter, so several loads can start from one crop change.
	 */
	@Override
	public final void onCropRectChanged(RectF baseRect, RectF cropRect, RectF targetRect, boolean hasAnim) {
		for (final Layer layer : layers) {
			if (layer.fitRect(baseRect, cropRect, targetRect, hasAnim)) {
				//异步加载模式
				Task task = layer.getFirstRequest();
				EditorView2 editor = this.editorConfig;
				if (editor != null) {
					editor.applyFilter(task);
				}
			}
		}
	}

	/**
	 * Writes the same shape that parseLayers reads: Bounds with Left, Right, Top and Bottom, then
	 * Layers. Each layer writes its own entry, in list order, so the draw order comes back on the
	 * next load.
	 */
	@Override
	public final void serialize(JsonWriter write) throws IOException {
		//记录图片边界
		write.beginObject();
		write.name("Bounds");
		write.beginObject();
		write.name("Left");
		write.value(boundLeft);
		write.name("Right");
		write.value(boundRight);
		write.name("Top");
		write.value(boundTop);
		write.name("Bottom");
		write.value(boundBottom);
		write.endObject();

		write.name("Layers");
		write.beginArray();
		for (Layer layer : layers) {
			layer.serialize(write);
		}
		write.endArray();
		write.endObject();
	}
}
