/*
 * Signals duplicated existing data. The int constructor records a line number that handlers read
 * back through getLineNumber; with the other constructors it stays 0.
 */
package prisavia.exception;

/**
 * 存在したデータが重複します。
 */
public class DuplicationException extends ApplicationException {

    /** このデータの行数はここで書いて、ハンドラでアクセスします。 */
    private int lineNumber;
    
    public DuplicationException(){}

    public DuplicationException(String msg){
        super(msg);
    }

    public DuplicationException(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber(){
        return lineNumber;
    }
}
