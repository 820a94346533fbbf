/*
 * Holds the shared lookup tables for a path-and-operator query syntax: path prefixes to PathType,
 * operator text to Operator, and the characters operators are made of. One instance is built
 * eagerly when the class loads and is reached through getInstance.
 */
package wind.pbcopinion.webspread.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SelectorRegistry {
    /**
     * Field initializers run before this body, so the maps and set declared further down already
     * exist when it fills them.
     */
    private SelectorRegistry() {
        pathTypes.put("/", PathType.INCHILREN);
        pathTypes.put("//", PathType.RECURSIVE);
        pathTypes.put("./", PathType.CUR);
        pathTypes.put(".//", PathType.CURREC);

        operators.put("+", Operator.PLUS);
        operators.put("-", Operator.MINUS);
        operators.put("=", Operator.EQ);
        operators.put("!=", Operator.NE);
        operators.put(">", Operator.GT);
        operators.put("<", Operator.LT);
        operators.put(">=", Operator.GE);
        operators.put("<=", Operator.LE);
        operators.put("^=", Operator.STARTWITH);
        operators.put("$=", Operator.ENDWITH);
        operators.put("*=", Operator.CONTAIN);
        operators.put("~=", Operator.REGEX);
        operators.put("!~", Operator.NOTMATCH);

        // Every character of every operator key above is in this set, e.g. ">=" uses '>' and '=';
        // a new operator needs its characters added here too.
        operatorChars.add('+');
        operatorChars.add('-');
        operatorChars.add('=');
        operatorChars.add('*');
        operatorChars.add('^');
        operatorChars.add('$');
        operatorChars.add('~');
        operatorChars.add('>');
        operatorChars.add('<');
        operatorChars.add('!');
    }

    private static SelectorRegistry instance = new SelectorRegistry();

    public static SelectorRegistry getInstance() {
        return instance;
    }

    public Map<String, PathType> pathTypes = new HashMap<>();
    public Map<String, Operator> operators = new HashMap<>();

    public Set<Character> operatorChars = new HashSet<>();
}
