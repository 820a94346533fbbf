/*
 * Four path step kinds, each keeping its symbol text in a private field.
 */
package wind.pbcopinion.webspread.query;

public enum PathType {
    INCHILREN("/"),
    RECURSIVE("//"),
    CUR("./"),
    CURREC(".//");

    private String symbol;

    PathType(String symbol) {
        this.symbol = symbol;
    }
}
