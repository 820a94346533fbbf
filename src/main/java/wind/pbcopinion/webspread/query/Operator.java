package wind.pbcopinion.webspread.query;

/**
 * Each constant carries the literal symbol that SelectorRegistry.operators maps back to it.
 */
public enum Operator {
    PLUS("+"),
    MINUS("-"),
    EQ("="),
    NE("!="),
    GT(">"),
    LT("<"),
    GE(">="),
    LE("<="),
    STARTWITH("^="),
    ENDWITH("$="),
    CONTAIN("*="),
    REGEX("~="),
    NOTMATCH("!~");

    private String symbol;

    Operator(String symbol) {
        this.symbol = symbol;
    }
}
