package com.velvavio.movil.table;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;
import com.velvavio.movil.R;
import com.velvavio.movil.cell.holder.ColumnHeaderViewHolder;
import com.velvavio.movil.cell.holder.DefaultImageCellViewHolder;
import com.velvavio.movil.cell.holder.ImageCellViewHolder;
import com.velvavio.movil.cell.holder.RowHeaderViewHolder;
import com.velvavio.movil.cell.holder.TextCellViewHolder;
import com.velvavio.movil.cell.model.CellModel;
import com.velvavio.movil.cell.model.ContentCellModel;
import com.velvavio.movil.cell.model.SimpleCellModel;

/**
 * Adapter for a table whose column headers are SimpleCellModel, row headers ContentCellModel and
 * cells CellModel. The casts in onBindColumnHeaderViewHolder, onBindRowHeaderViewHolder and onBindCellViewHolder depend on these three types.
 */
public class ClientTableAdapter2 extends AbstractTableAdapter<SimpleCellModel  , ContentCellModel , CellModel> {

    /**
     * Created once in the constructor and reused by every create method below.
     */
    private final LayoutInflater inflater;

    private TableDataProvider2 iconProvider;

    public ClientTableAdapter2(Context context, TableDataProvider2 iconProvider) {
        super(context);

        this.iconProvider = iconProvider;
        this.inflater = LayoutInflater.from(mContext);
    }

    /**
     * getColumnHeaderItemViewType, getRowHeaderItemViewType and getCellItemViewType return 0 for every column and row, whatever index is passed.
     */
    @Override
    public int getColumnHeaderItemViewType(int column) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int row) {
        return 0;
    }

    @Override
    public int getCellItemViewType(int row) {
        return TYPE_DEFAULT;
    }

    // Imagen
    private static final int TYPE_IMAGE = 2;

    /**
     * The values 0, 1 and 2 must stay distinct and must match the cases in both onCreateCellViewHolder and onBindCellViewHolder,
     * because onBindCellViewHolder casts holders by the type onCreateCellViewHolder created them with.
     */
    private static final int TYPE_GENDER_IMAGE = 1;

    // For the other cells
    private static final int TYPE_DEFAULT = 0;

    /**
     * Creates the cell ViewHolder for the given view type: image cells for
     * TYPE_IMAGE and TYPE_GENDER_IMAGE, text cells for every other type.
     *
     * @param parent where the created View will be attached to.
     * @param viewType view type of the cell.
     */
    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {

        View layout;

        switch (viewType) {
            case TYPE_DEFAULT:
                // Get cell xml layout
                layout = this.inflater.inflate(R.layout.table_view_cell_layout, parent, false);

                //Create a ViewHolder for a TextView Cell item.
                return new TextCellViewHolder(layout);

            case TYPE_IMAGE:
                // Get cell xml layout
                layout = this.inflater.inflate(R.layout
                        .table_view_image_cell_layout, parent, false);

                //Create a ViewHolder for a Image Cell item.
                return new DefaultImageCellViewHolder(layout);

            // Uses the same image layout as TYPE_IMAGE but a different holder class, and onBindCellViewHolder casts
            // back to exactly that class.
            case TYPE_GENDER_IMAGE:
                // Get cell xml layout
                layout = this.inflater.inflate(R.layout
                        .table_view_image_cell_layout, parent, false);

                //Create a ViewHolder for a Image Cell item.
                return new ImageCellViewHolder(layout);
            // Unknown view types fall back to a text cell, which matches the default branch in
            // onBindCellViewHolder.
            default:
                // Get cell xml layout
                layout = this.inflater.inflate(R.layout.table_view_cell_layout, parent, false);

                //Create a ViewHolder for a TextView Cell item.
                return new TextCellViewHolder(layout);

        }
    }

    /**
     * That is the view which is located at left-top. So, it is corner view of TableView.
     */
    @Override
    public View onCreateCornerView() {

        // Get corner xml layout
        View layout = this.inflater.inflate(R.layout.table_view_corner_layout, null);

        // Each click flips the row header order. Any status other than ASCENDING, including none
        // set yet, goes to ASCENDING; only ASCENDING goes to DESCENDING.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Let's change sorting status of RowHeader
                if (getTableView().getRowHeaderSortingStatus() != SortState.ASCENDING) {
                    Log.d("TableViewAdapter", "Order Ascending");
                    getTableView().sortRowHeader(SortState.ASCENDING);
                } else {
                    Log.d("TableViewAdapter", "Order Descending");
                    getTableView().sortRowHeader(SortState.DESCENDING);
                }
            }
        });
        return layout;
    }

    /**
     * Binds a row header ViewHolder with the value of its row header model.
     *
     * @param holder ViewHolder which is created on k() method.
     * @param item   Row header model for this ViewHolder.
     * @param row    Row Position of the current row header.
     */
    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object item, int row) {
        // The row header item must be a ContentCellModel and the holder a RowHeaderViewHolder from
        // k(). Anything else throws ClassCastException.
        ContentCellModel cpm = (ContentCellModel) item;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.rowHeaderTextView.setText(String.valueOf(cpm.getValue()));

    }

    /**
     * Binds a ColumnHeaderViewHolder with its column header model.
     *
     * @param holder ViewHolder which is created on
     *                j() method. You should cast it to
     *               your own ViewHolder class.
     * @param item ColumnHeaderItem for this ViewHolder. You should cast it to your own
     *              ColumnHeaderItem Model class.
     * @param column       Position of the current ColumnHeader Item.
     */
    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object item, int column) {
        SimpleCellModel cpm = (SimpleCellModel) item;
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;

        columnHeaderViewHolder.bind(cpm);
    }

    /**
     * Bind a CellViewHolder of a CellItem according to X AND Y position of that
     * Cell Item. Image cells show an icon chosen from the cell value.
     *
     * @param holder ViewHolder which is created on
     *                onCreateCellViewHolder. You should cast it to
     *               your own ViewHolder class.
     * @param item CellItem for this ViewHolder. You should cast it to your own
     *               CellItem Model class.
     * @param column       X Position of the current Cell Item.
     * @param row          Y Position of the current Cell Item.
     */
    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object item, int column, int row) {
        // Get the holder to update cell item text
        CellModel cpm = (CellModel) item;
        // The view type stored when onCreateCellViewHolder created this holder picks the branch, so each cast below
        // matches the holder class onCreateCellViewHolder returned for that type.
        int viewType = holder.getItemViewType();
        ImageView imageView;

        switch (viewType) {
            case TYPE_DEFAULT:
            // Unknown types share the text branch, as they do in onCreateCellViewHolder.
            default:
                TextCellViewHolder cellViewHolder = (TextCellViewHolder) holder;
                cellViewHolder.bind(cpm);
                break;
            case TYPE_IMAGE:
                DefaultImageCellViewHolder defaultImageViewHolder = (DefaultImageCellViewHolder)
                        holder;
                imageView = defaultImageViewHolder.cellImage;
                // Image cells need an Integer value. A non-Integer throws ClassCastException, and
                // null throws NullPointerException on unboxing. The boolean argument is the only
                // difference from the TYPE_GENDER_IMAGE branch.
                imageView.setImageDrawable(iconProvider.getIcon((Integer) cpm.getValue(), true));
                break;
            case TYPE_GENDER_IMAGE:

                ImageCellViewHolder imageViewHolder = (ImageCellViewHolder) holder;
                imageView = imageViewHolder.cellImage;
                imageView.setImageDrawable(iconProvider.getIcon((Integer) cpm.getValue(), false));
                break;
        }
    }

    /**
     * Creates the ViewHolder of a column header.
     */
    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        // Get Cell Layout
        int cellLayoutId = R.layout.table_view_column_header_layout;
        // Passing parent with attach false gives the view its parent's layout parameters without
        // adding it; the table adds it later.
        View layout = this.inflater.inflate(cellLayoutId, parent, false);

        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        // Get Cell Layout
        int cellLayoutId = R.layout.table_view_row_header_layout;

        View layout = this.inflater.inflate(cellLayoutId, parent, false);

        return new RowHeaderViewHolder(layout);
    }

}
