// Stand-in for ReLinker (ReLinker is not served). Called members only.
package com.getkeepsafe.relinker;

public class ReLinker {
    public interface Logger {
        void log(String message);
    }
}
