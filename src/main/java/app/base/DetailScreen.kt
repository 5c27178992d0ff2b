package app.base

/**
 * Marks the detail screens (app.detail.DetailActivity), which BaseActivity leaves without the
 * status-bar padding in full screen.
 */
interface DetailScreen
