/*
 * Empty abstract base with a no-argument constructor, which UserIdentity extends.
 */
package analytics;

public abstract class BaseModel {


    public BaseModel() {
    }
}
