/*
 * Lists the kinds of connector a GraphConnector records as its type.
 */
package bravarix;

public enum ConnectorType
{
    ARROW_UP,
    ARROW_DOWN,
    LINE,
    CURVE,
    JUMP
}
