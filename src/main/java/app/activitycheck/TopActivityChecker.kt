/*
 * Reports whether the given activity class is the top activity of the most recent running task,
 * matching by class name; any exception, such as an empty task list, leaves false.
 */
package app.activitycheck

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

fun isTopActivity(context: Context, c: Class<out Activity>):Boolean {
    var isTop = false
    try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取正在运行的Task
        val runningTaskInfoList: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(1)
        val topActivityClassName = runningTaskInfoList[0].topActivity!!.className
        isTop = topActivityClassName == c.name
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return isTop
}
