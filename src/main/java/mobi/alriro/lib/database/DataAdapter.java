/*
 * Empty public class with no fields, methods or state.
 */
package mobi.alriro.lib.database;

public class DataAdapter {

}
