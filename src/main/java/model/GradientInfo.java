package model;

/**
 * A gradient background as the background panel picks it; the background layer keeps the last one
 * chosen.
 */
public final class GradientInfo {
}
