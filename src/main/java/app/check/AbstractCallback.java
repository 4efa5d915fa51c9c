/*
 * Abstract base that implements Callback without adding or overriding any member.
 */
package app.check;

import app.log.Callback;

public abstract class AbstractCallback implements Callback {

}
