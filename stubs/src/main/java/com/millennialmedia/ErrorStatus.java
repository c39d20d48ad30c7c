// Stand-in for the Millennial Media SDK, not its code: why a request, load or show failed.
package com.millennialmedia;

public class ErrorStatus {
    private final String description;

    ErrorStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
