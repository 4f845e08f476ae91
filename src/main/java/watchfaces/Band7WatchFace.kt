/*
 * Adds nothing to WatchFaceFile; the face's bytes are kept exactly as given.
 */
package watchfaces

class Band7WatchFace(data: ByteArray) : WatchFaceFile(data)
