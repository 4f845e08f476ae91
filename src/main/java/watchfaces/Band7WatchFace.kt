package watchfaces

class Band7WatchFace(data: ByteArray) : WatchFace2(data)
