// Stand-in source template of the SDK (see README: stubs/).
namespace $safeprojectname$
{
    public class App
    {
    }
}
