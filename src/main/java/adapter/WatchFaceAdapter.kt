package adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ClickHandler
import com.elrorel.miband.R
import com.elrorel.miband.model.WatchFace

/** The grid of faces; a cell's click opens the face (ClickHandler kind 4). */
class WatchFaceAdapter(val context: Context, val faces: List<WatchFace>) :
    RecyclerView.Adapter<WatchFaceAdapter.ViewHolder>() {

    /**
     * The holder keeps its adapter and the face it shows, so the click handler made for it can
     * read whichever face is bound at click time.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adapter = this@WatchFaceAdapter
        lateinit var watch: WatchFace
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_watch_face, parent, false))
        // Set once per created holder, not on every bind. The handler gets the holder, whose watch
        // changes with each rebind.
        holder.itemView.setOnClickListener(ClickHandler(holder, 4))
        return holder
    }

    override fun getItemCount() = faces.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // watch is lateinit, so anything reading it before the first bind throws.
        holder.watch = faces[position]
        showFace(holder.itemView, holder.watch)
    }

    companion object {
        /** Shows the face's preview (the shipped gif's first frame) and its details in [view]. */
        fun showFace(view: View, watch: WatchFace) {
            // Read from the assets at every bind. A null gif throws, and use closes the stream
            // once it is decoded.
            view.findViewById<ImageView>(R.id.face_preview).setImageBitmap(
                view.context.assets.open(watch.gif!!).use { BitmapFactory.decodeStream(it) })
            view.findViewById<TextView>(R.id.face_details).text =
                view.context.getString(R.string.face_details, watch.category, watch.language, watch.watchType)
        }
    }
}
