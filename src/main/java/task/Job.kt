/*
 * An abstract unit of work in which start runs the job and result returns its outcome, which may
 * be null.
 */
package task

abstract class Job {

    abstract fun start();

    abstract fun result(): Any?;

}
