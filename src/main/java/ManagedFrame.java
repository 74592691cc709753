/*
 * An AWT frame that registers itself with Application when built, whether or not it has a title.
 */
import java.awt.Frame;

public
class ManagedFrame
	extends Frame
{
	//---------------------------------------------------------------------------
	//! MARK: construction
	//---------------------------------------------------------------------------

	public
	ManagedFrame(String title) {
		super(title);
		Application.register(this);
	}



	public
	ManagedFrame() {
		Application.register(this);
	}
}
