package hector.zhao.data;

/**
 * One entry of a folder listing: a file or a directory, with the audio values handed back to the
 * caller when it is picked. Two entries are equal when their paths are.
 */
public class FileBean
{
	private String name;
	private String path;
	private boolean file;
	private int bitRate;
	private int sampleRate;
	private int padding;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isFile()
	{
		return file;
	}

	public void setFile(boolean file)
	{
		this.file = file;
	}

	public int getBitRate()
	{
		return bitRate;
	}

	public void setBitRate(int bitRate)
	{
		this.bitRate = bitRate;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public int getPadding()
	{
		return padding;
	}

	public void setPadding(int padding)
	{
		this.padding = padding;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FileBean))
			return false;
		String other = ((FileBean)o).path;
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode()
	{
		return path == null ? 0 : path.hashCode();
	}
}
