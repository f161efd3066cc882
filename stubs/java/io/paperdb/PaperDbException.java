// Stand-in for the Paper library's PaperDbException (not served by any registry here):
// raised when a book cannot be written or read.
package io.paperdb;

public class PaperDbException extends RuntimeException {

    public PaperDbException(String detailMessage) {
        super(detailMessage);
    }

    public PaperDbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
