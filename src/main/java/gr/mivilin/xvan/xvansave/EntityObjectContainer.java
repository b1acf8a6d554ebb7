/*
 * Holds the EntityObjects of one save in the order they were added. Extra insert values can be
 * pushed into the first object whose entity name matches, which then rebuilds its commands.
 */
package gr.mivilin.xvan.xvansave;

import java.util.ArrayList;

public class EntityObjectContainer {

    private ArrayList<EntityObject> entityObjects = new ArrayList<EntityObject>();

    public ArrayList<EntityObject> getEntityObjects() {
        return entityObjects;
    }

    public void setEntityObjects(ArrayList<EntityObject> entityObjects) {
        this.entityObjects = entityObjects;
    }

    public void addEntityObject(EntityObject eo) {
        this.entityObjects.add(eo);
    }

    /**
     * Only the first case-insensitive match is changed and rebuilt; with no match nothing changes.
     * Either way the same list is returned.
     */
    public ArrayList<EntityObject> addMoreValuesInInsertEntityObject(String entityName, String[][] fieldsNValues) throws Exception{
        for (EntityObject eo:entityObjects) {
            if (eo.getEntityName().equalsIgnoreCase(entityName))  {
                eo.addMoreValuesInInsertCommand(entityName, fieldsNValues).setEntityObjectsToSave();
                break;
            }
        }
        return entityObjects;
    }
}
