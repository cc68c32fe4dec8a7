/*
 * Adds nothing to SdkInfo; BaseSettings calls getContext on it to obtain its Context.
 */
package unnamed;

public interface AppDataProvider extends SdkInfo {
}
