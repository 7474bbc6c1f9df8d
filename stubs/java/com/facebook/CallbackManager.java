/*
 * Stand-in for the com.facebook sign-in library used by this SDK. The real manager routes
 * activity results to the library's screens; this one keeps a map from request code to a
 * ResultHandler, which LoginManager fills, and hands each result to the handler for its code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    /**
     * Returns true when a handler registered for requestCode took the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /**
     * What a stub registers for one request code.
     */
    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * The manager Factory.create() returns. A new handler for a code replaces the old one.
     */
    class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void registerHandler(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            return handler.onActivityResult(resultCode, data);
        }
    }
}
