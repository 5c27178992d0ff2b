/*
 * Interface with no implementation here. It pairs string-keyed values with typed getters and
 * setters for times, counts, codes and flags, and adds a JSON snapshot and a reset.
 */
package app.ads2;

import org.json.JSONObject;

import ads4.vz;

public interface AdStateStore {
   vz getAdInfo();

   String getString(String key);

   boolean isLoaded();

   void putString(String key, String value);

   void setFlag(boolean value);

   void setStartTime(long value);

   void setTimeout(long value);

   void setVisible(boolean value);

   long getLoadTime();

   void setLoadTime(long value);

   long getDuration();

   void setErrorCode(int value);

   void setReady(boolean value);

   void setRetryCount(int value);

   int getRetryCount();

   int getStatusCode();

   int getErrorCount();

   void setState(int value);

   void setPriority(int value);

   void putFlag(String key, String value, boolean flag);

   long getStartTime();

   JSONObject toJson();

   void reset();
}
