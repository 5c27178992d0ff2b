package app.editor.contract;

/**
 * The layer that takes the crop panel's transform (the single image layer); the crop panel and
 * CropControllerView hold it under this type and cast it to that layer.
 */
public interface TouchHandler {
}
