package app.error;

/**
 * Unchecked exception for animation failures, so callers need not declare it. The constructors
 * take a message, a cause, or both.
 */
public final class AnimationException extends RuntimeException {

  /**
   * Constructs a new {@link AnimationException} with the specified detail message.
   *
   * @param message The detail message for this exception.
   */
  public AnimationException(String message) {
    super(message);
  }

  /**
   * Constructs a new {@link AnimationException} with the specified cause.
   *
   * @param cause The cause of this exception.
   */
  public AnimationException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs a new {@link AnimationException} with the specified detail message and cause.
   *
   * @param message The detail message for this exception.
   * @param cause The cause of this exception.
   */
  public AnimationException(String message, Throwable cause) {
    super(message, cause);
  }
}
