/*
 * Failure handler for a URL load. It logs the URL and the error text on separate lines, then
 * completes the stored fetch result with null, so the waiting side receives null rather than an
 * exception.
 */
package app.ads2;

import ads4.c7_2;
import ads4.g7_2;
import ads4.o00;

public final class UrlLoadCallback implements c7_2 {
   public final UrlFetchResult callback;
   public final String url;

   public UrlLoadCallback(String url, UrlFetchResult callback) {
      this.url = url;
      this.callback = callback;
   }

   @Override
   public final void a(g7_2 error) {
      StringBuilder builder = new StringBuilder();
      builder.append("Failed to load URL: ");
      builder.append(this.url);
      builder.append("\n");
      builder.append(error.toString());
      o00.g(builder.toString());
      this.callback.complete(null);
   }
}
